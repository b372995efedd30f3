/*
 * Caches one GL framebuffer per (width, height, target) key so each texture size reuses one
 * framebuffer object. attachTexture fetches or creates the entry, binds it, and attaches the
 * texture as colour attachment 0. It leaves that framebuffer bound for the caller. reset detaches
 * textures from every cached framebuffer, and close deletes them all in one call. Every call
 * issues GL commands, so a context must be current.
 */
package com.taobao.taopai.opengl;

import android.support.v4.util.LongSparseArray;

import java.io.Closeable;

import static android.opengl.GLES20.*;

public class FramebufferCache implements Closeable {

	private final LongSparseArray<Framebuffer> framebuffers;

	public FramebufferCache() {
		this.framebuffers = new LongSparseArray<>();
	}

	static long makeKey(int width, int height, int target) {
		// Packs width into the low 16 bits, height into the next 16 and target above bit 32:
		// 1280x720 gives 1280 + 720 * 65536 = 47187200 in the low word.
		return ((long) width << 0) + ((long) height << 16) + ((long) target << 32);
	}

	private Framebuffer getOrCreate(int width, int height, int target) {
		long key = makeKey(width, height, target);
		Framebuffer entry = framebuffers.get(key);
		if (null != entry) {
			return entry;
		}
		int[] temp = new int[1];
		glGenFramebuffers(1, temp, 0);
		entry = new Framebuffer(temp[0]);
		entry.width = width;
		entry.height = height;
		framebuffers.put(key, entry);
		return entry;
	}

	@Override
	public void close() {
		int size = framebuffers.size();
		int[] temp = new int[size];
		for (int i = 0; i < size; ++i) {
			temp[i] = framebuffers.valueAt(i).id;
		}
		// Deletes every cached name in one GL call, then empties the map so a later attach creates
		// fresh framebuffers.
		glDeleteFramebuffers(size, temp, 0);
		framebuffers.clear();
	}

	public int attachTexture(int width, int height, int texture) {
		Framebuffer entry = getOrCreate(width, height, GL_TEXTURE_2D);
		glBindFramebuffer(GL_FRAMEBUFFER, entry.id);
		glFramebufferTexture2D(
			GL_FRAMEBUFFER,
			GL_COLOR_ATTACHMENT0,
			GL_TEXTURE_2D,
			texture,
			0
		);
		return entry.id;
	}

	public void setViewport(int x, int y, int width, int height) {

	}

	public void reset() {
		int size = framebuffers.size();
		// Detaches the texture from each cached framebuffer, which leaves the last one iterated
		// bound.
		for (int i = 0; i < size; ++i) {
			int id = framebuffers.valueAt(i).id;
			glBindFramebuffer(GL_FRAMEBUFFER, id);
			glFramebufferTexture2D(
				GL_FRAMEBUFFER,
				GL_COLOR_ATTACHMENT0,
				GL_TEXTURE_2D,
				0,
				0
			);
		}
	}
}
