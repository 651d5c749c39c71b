package com.melribex.viscoop.model;

/**
 * Reply of the profile-picture upload.
 */
public class UploadImage {
}
