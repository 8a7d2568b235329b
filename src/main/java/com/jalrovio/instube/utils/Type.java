/*
 * RRepostFragment.newInstance compares against POPULAR and MEDIATAG and treats everything else as
 * MEDIA.
 */
package com.jalrovio.instube.utils;

/**
 * Which media a grid shows: popular, one tag's, or one user's.
 */
public enum Type {
	POPULAR, MEDIATAG, MEDIA
}
