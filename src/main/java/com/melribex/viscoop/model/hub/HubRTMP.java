package com.melribex.viscoop.model.hub;

import java.util.List;

/**
 * Reply of the hub's /broad_info_all: its RTMP ingest servers.
 */
public class HubRTMP {
    public List<Result> result;
}
