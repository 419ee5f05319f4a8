// Replacement for the Qiniu 6.x SDK's SliceUploadTask: only its Block record (an uploaded block of a resumable upload).
package com.qiniu.resumableio;

public class SliceUploadTask {
	public static class Block {
		private final int mIdx;
		private final String mCtx;
		private final long mLength;
		private final String mHost;

		public Block(int idx, String ctx, long length, String host) {
			mIdx = idx;
			mCtx = ctx;
			mLength = length;
			mHost = host;
		}

		public int getIdx() {
			return mIdx;
		}

		public String getCtx() {
			return mCtx;
		}

		public long getLength() {
			return mLength;
		}

		public String getHost() {
			return mHost;
		}
	}
}
