package com.melribex.viscoop.model;

/**
 * Reply of POST /api/users/join.
 */
public class SignUpResponse {
}
