/*
 * Stand-in for the IGAWorks adPOPcorn offer wall's event listener (an ad service, not served by
 * any registry and not rebuilt here).
 */
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornEventListener {
    void OnClosedOfferWallPage();
}
