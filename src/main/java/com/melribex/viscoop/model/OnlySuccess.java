package com.melribex.viscoop.model;

/**
 * Reply that carries only {"success"}.
 */
public class OnlySuccess {
    public int success;

    public int getSuccess() {
        return success;
    }
}
