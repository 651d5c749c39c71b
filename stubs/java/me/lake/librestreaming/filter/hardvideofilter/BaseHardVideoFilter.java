/*
 * Stand-in for librestreaming's base class of GPU video filters (a library no registry serves and
 * not rebuilt here). There is no camera pipeline here to run a filter in.
 */
package me.lake.librestreaming.filter.hardvideofilter;

public abstract class BaseHardVideoFilter {
}
