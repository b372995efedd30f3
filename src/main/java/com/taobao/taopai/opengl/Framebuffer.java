/*
 * A GL framebuffer name and the size it was cached under.
 */
package com.taobao.taopai.opengl;

public class Framebuffer {

	public final int id;

	public int width;

	public int height;

	Framebuffer(int id) {
		this.id = id;
	}
}
