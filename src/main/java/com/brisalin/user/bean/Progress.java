package com.brisalin.user.bean;

/**
 * The "progress" object of the user status, filled by Gson as part of UserStatus. Nothing in the
 * app reads its contents, so it declares no fields and Gson skips the keys inside it.
 */
public class Progress {
}
