/*
 * Sorts files by lastModified, newest first. Equal times compare as 0, and a file that no longer
 * exists reports 0 and therefore sorts last.
 */
package com.quaderia.sdk.internal.promo;

import java.io.File;
import java.util.Comparator;

/**
 * Orders media files newest first, so MediaCache.trimCache, which deletes from the end of the
 * sorted list, drops the oldest downloads first.
 */
final class MediaFileComparator implements Comparator<File> {
	final MediaCache owner;

	MediaFileComparator(MediaCache owner) {
		this.owner = owner;
	}

	@Override
	public final int compare(File lhs, File rhs) {
		long lhsTime = lhs.lastModified();
		long rhsTime = rhs.lastModified();
		// Compares the times instead of subtracting them, which avoids long overflow; for example,
		// times 200 and 100 give -1, so the file at 200 comes first.
		return lhsTime == rhsTime ? 0 : (lhsTime > rhsTime ? -1 : 1);
	}
}
