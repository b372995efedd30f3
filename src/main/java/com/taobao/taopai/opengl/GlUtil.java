/*
 * Static helpers that compile and link GLSL programs and create texture objects. createProgram
 * compiles both shaders with compileShader, then links them in linkProgram. Optional attribute
 * locations are bound there before linking. A compile or link failure throws OpenGLException
 * carrying the GL info log. The texture helpers generate a name and, for 2D variants, bind it and
 * upload storage or bitmap data, leaving it bound.
 */
package com.taobao.taopai.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.support.annotation.Nullable;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

public class GlUtil {

	private GlUtil() {
	}

	// Complete shader link process, and return the linked program.
	private static int linkProgram(int vs, int fs, @Nullable String[] attribNameList, @Nullable int[][] attribLocationList)
			throws Exception {

		int program = glCreateProgram();

		glAttachShader(program, vs);
		glAttachShader(program, fs);

		// Locations must be bound before glLinkProgram, because bindings only take effect at link
		// time; a null name skips that entry, and only element 0 of each location row is used.
		if (null != attribNameList) {
			int attributeCount = attribNameList.length;

			for (int i = 0; i < attributeCount; ++i) {
				String name = attribNameList[i];
				if (null != name) {
					glBindAttribLocation(program, attribLocationList[i][0], name);
				}
			}
		}

		glLinkProgram(program);

		int[] linkStatus = new int[1];
		glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0);

		if (GL_TRUE != linkStatus[0]) {
			String infoLog = glGetProgramInfoLog(program);
			// A failed link deletes the program before throwing, so the caller gets either a
			// linked program or nothing.
			glDeleteProgram(program);
			throw new OpenGLException(infoLog);
		}

		return program;
	}

	public static int createProgram(String vertex, String fragment, @Nullable String[] attribNameList, @Nullable int[][] attribLocationList) throws Exception {
		int vs = 0;
		int fs = 0;
		try {
			vs = compileShader(GL_VERTEX_SHADER, vertex);
			fs = compileShader(GL_FRAGMENT_SHADER, fragment);
			return linkProgram(vs, fs, attribNameList, attribLocationList);
		} finally {
			// Runs on success and failure alike; a 0 name, left when compilation threw early, is
			// ignored by glDeleteShader, and attached shaders are only freed once the program is
			// deleted.
			glDeleteShader(vs);
			glDeleteShader(fs);
		}
	}

	public static Texture createExternalTexture() {
		return createTexture(GL_TEXTURE_EXTERNAL_OES);
	}

	/**
	 * Only generates a name and records the target; nothing is bound and no storage or parameters
	 * are set.
	 */
	public static Texture createTexture(int target) {
		int[] texture = new int[1];
		glGenTextures(1, texture, 0);
		Texture handle = new Texture();
		handle.id = texture[0];
		handle.target = target;
		return handle;
	}

	public static Texture createEmptyTexture(int width, int height, int format, int type) {
		Texture handle = createTexture2D();
		glBindTexture(handle.target, handle.id);
		// format serves as both internal and pixel format, and null data allocates storage of
		// width x height without filling it.
		glTexImage2D(handle.target, 0, format, width, height, 0, format, type, null);
		return handle;
	}

	public static Texture createTexture2D() {
		return createTexture(GL_TEXTURE_2D);
	}

	public static Texture createTextureFromBitmap(Bitmap bitmap) {
		Texture handle = createTexture2D();
		glBindTexture(handle.target, handle.id);
		// GLUtils.texImage2D takes the format and type from the bitmap; the new texture stays
		// bound.
		GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
		return handle;
	}

	public static int getTextureUnit(int index) {
		// Maps 0..31 to a texture unit enum, so 3 becomes GL_TEXTURE3; any other value is returned
		// unchanged, letting an enum already in unit form pass through.
		if(0 <= index && index < 32) {
			index += GL_TEXTURE0;
		}
		return index;
	}

	public static int compileShader(int type, String shaderSource) throws Exception {
		int shader = glCreateShader(type);

		glShaderSource(shader, shaderSource);
		glCompileShader(shader);

		int[] compileStatus = new int[1];
		glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0);

		// On failure the shader is deleted before throwing, so no name escapes.
		if (GL_TRUE != compileStatus[0]) {
			String infoLog = glGetShaderInfoLog(shader);
			glDeleteShader(shader);
			throw new OpenGLException(infoLog);
		}

		return shader;
	}

	protected void clearToWhite() {
		glClearColor(1.f, 1.f, 1.f, 1.f);
		glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
	}
}
