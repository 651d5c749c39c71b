package com.melribex.viscoop.model;

/**
 * Reply of the profile-picture upload: success 1 and the number under which the picture was kept,
 * which changeProfileImage then makes the shown one.
 */
public class UploadImage {
    public int success;
    public String pic;
}
