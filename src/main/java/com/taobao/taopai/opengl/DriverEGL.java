/*
 * Sets up and drives one EGL display with a fixed number of context slots, and routes rendering
 * onto window surfaces. execute(0, spec) must run first: createContext picks the config, creates
 * context 0, and creates every other context sharing with it, plus 1x1 pbuffers when surfaceless
 * binding fails. execute with any other index then makes that slot current. The config saved by
 * createContext is reused by createOutput for window surfaces. beginOutput binds a chain's context
 * to an output, or to the slot's own surface when the output is null. endOutput stamps the
 * presentation time when the extension exists and swaps; release tears down one slot.
 */
package com.taobao.taopai.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.support.annotation.Nullable;

import com.taobao.retrovk.opengl.EGLDescription;
import com.taobao.retrovk.opengl.EGLSupport;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.logging.Log;

public class DriverEGL extends Driver {

	/**
	 * Enable setting of the presentation timestamp on the EGL surface.
	 */
	public static final String ANDROID_presentation_time = "EGL_ANDROID_presentation_time";

	/**
	 * The bit mask that corresponds to ANDROID_presentation_time being supported.
	 */
	public static final int ANDROID_PRESENTATION_TIME_BIT = 1 << 0;

	private static final String TAG = "EGL";

	private final String rendererName;

	/**
	 * Parallel to surfaces by index: slot i pairs contexts[i] with surfaces[i], and unused slots
	 * hold the EGL_NO_* values set in the constructor, which release checks.
	 */
	private final EGLContext[] contexts;

	private final EGLSurface[] surfaces;

	private final int contextCount;

	/**
	 * Null until createContext runs; createOutput passes it to eglCreateWindowSurface, so outputs
	 * can only be made after context 0 exists.
	 */
	private EGLConfig config = null;

	final EGLDisplay display;

	private final Tracker tracker;

	/**
	 * Bit set built by parseExtensionFlags from the display's extension string, queried once at
	 * construction.
	 */
	private final int extensionFlags;

	DriverEGL(EGLDisplay display, int contextCount, String rendererName, Tracker tracker) {
		this.display = display;
		this.contextCount = contextCount;
		this.rendererName = rendererName;
		this.contexts = new EGLContext[contextCount];
		this.surfaces = new EGLSurface[contextCount];
		for (int i = 0; i < contextCount; ++i) {
			contexts[i] = EGL14.EGL_NO_CONTEXT;
			surfaces[i] = EGL14.EGL_NO_SURFACE;
		}
		this.extensionFlags = parseExtensionFlags(EGL14.eglQueryString(display, EGL14.EGL_EXTENSIONS));
		this.tracker = tracker;
	}

	/**
	 * Unlike the chooser's lookup, a failed query throws here instead of falling back to a
	 * default.
	 */
	private int getConfigAttrib(EGLDisplay display, EGLConfig config, int attribute) throws Exception {
		int[] attribValue = new int[1];
		if (!EGL14.eglGetConfigAttrib(display, config, attribute, attribValue, 0)) {
			throw new EGLException();
		}
		return attribValue[0];
	}

	/**
	 * Plain substring test on the space-separated extension list; a null string yields 0, so every
	 * optional feature counts as absent.
	 */
	static int parseExtensionFlags(@Nullable String extensions) {
		int flags = 0;
		if (null != extensions && extensions.contains(ANDROID_presentation_time)) {
			flags |= ANDROID_PRESENTATION_TIME_BIT;
		}
		return flags;
	}

	/**
	 * Relies on createContext having filled this slot; after a surfaceless setup the surface is
	 * EGL_NO_SURFACE and the context is bound without one.
	 */
	private int makeCurrent(int index) throws Exception {
		if (!EGL14.eglMakeCurrent(display, surfaces[index], surfaces[index], contexts[index])) {
			throw new EGLException();
		}
		return 0;
	}

	/**
	 * configSpec must be either an EGLConfig used as is or an EGLConfigChooser run against the
	 * display; any other type fails the cast.
	 */
	private int createContext(Object configSpec) throws Exception {
		if (configSpec instanceof EGLConfig) {
			config = (EGLConfig)configSpec;
		}
		else {
			EGLConfigChooser configChooser = (EGLConfigChooser)configSpec;
			config = configChooser.choose(display);
		}
		int es;
		// A config whose renderable types include the ES3 bit gets a v3 context, otherwise v2; the
		// chosen number is also the return value.
		if ((getConfigAttrib(display, config, EGL14.EGL_RENDERABLE_TYPE) & EGLExt.EGL_OPENGL_ES3_BIT_KHR) > 0) {
			es = 3;
		}
		else {
			es = 2;
		}

		Log.infoFormat(TAG, "creating a v%d context", es);

		int[] contextAttribs = {
				EGL14.EGL_CONTEXT_CLIENT_VERSION, es,
				EGL14.EGL_NONE
		};

		// Context 0 shares with nothing; it is the root every later context shares objects with.
		contexts[0] = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
		if (EGL14.EGL_NO_CONTEXT == contexts[0]) {
			throw new EGLException();
		}

		final int[] surfaceAttribs = {
				EGL14.EGL_WIDTH, 1,
				EGL14.EGL_HEIGHT, 1,
				EGL14.EGL_NONE
		};

		// Binding with no surface is the surfaceless test; on success no pbuffers are made and all
		// slots keep EGL_NO_SURFACE.
		if (EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, contexts[0])) {
			Log.i(TAG, "EGL_KHR_surfaceless_context is supported");
		}
		else {
			Log.i(TAG, "EGL_KHR_surfaceless_context not supported");

			// Fallback: a 1x1 pbuffer exists only to give the context something to bind to, not to
			// draw visible output.
			surfaces[0] = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
			if (EGL14.EGL_NO_SURFACE == surfaces[0]) {
				throw new EGLException();
			}

			if (!EGL14.eglMakeCurrent(display, surfaces[0], surfaces[0], contexts[0])) {
				throw new EGLException();
			}

			// Each extra slot gets its own pbuffer, because EGL lets a surface be current on only
			// one thread at a time.
			for (int i = 1; i < contextCount; ++i) {
				surfaces[i] = EGL14.eglCreatePbufferSurface(display, config, surfaceAttribs, 0);
				if (EGL14.EGL_NO_SURFACE == surfaces[i]) {
					throw new EGLException();
				}
			}
		}

		for (int i = 1; i < contextCount; ++i) {
			// Passing contexts[0] as the share context makes textures, buffers and programs
			// visible across all slots.
			contexts[i] = EGL14.eglCreateContext(display, config, contexts[0], contextAttribs, 0);
			if (EGL14.EGL_NO_CONTEXT == contexts[i]) {
				throw new EGLException();
			}
		}

		return es;
	}

	public EGLDescription getDescription() {
		return EGLSupport.describe(display);
	}

	@Override
	RenderOutput createOutput(Object nativeWindow) {
		// The window surface uses the same config as the contexts, so any context can be made
		// current on it.
		EGLSurface win = EGL14.eglCreateWindowSurface(display, config, nativeWindow, new int[] { EGL14.EGL_NONE },0);
		if(EGL14.EGL_NO_SURFACE == win){
			// The failure is only reported; a RenderOutputEGL is still built around the returned
			// EGL_NO_SURFACE.
			tracker.reportException(0, new EGLException("eglCreateWindowSurface"));
		}
		return new RenderOutputEGL(this, win);
	}

	@Override
	boolean beginOutput(int chainId, RenderOutput output) {
		RenderOutputEGL outputEGL = (RenderOutputEGL)output;

		EGLContext context = contexts[chainId];
		boolean eglSwitch;

		// A null output binds the chain's own pbuffer, or no surface at all in the surfaceless
		// case.
		if(null == outputEGL){
			EGLSurface surface = surfaces[chainId];
			eglSwitch = EGL14.eglMakeCurrent(display, surface, surface, context);
			if(!eglSwitch){
				Log.errorFormat(TAG, "failed to switch to the default surface: %d", EGL14.eglGetError());
			}
		}
		else {
			EGLSurface inst = outputEGL.getSurface();
			eglSwitch = EGL14.eglMakeCurrent(display, inst, inst, context);
			if (!eglSwitch) {
				Log.e(TAG, "failed to set current surface: " + EGL14.eglGetError());
				return eglSwitch;
			}
		}
		return eglSwitch;
	}

	@Override
	int execute(int contextIndex, Object argument) throws Exception {
		// Index 0 is the setup call and returns the ES version (2 or 3); every other index only
		// binds its slot and returns 0.
		if (0 == contextIndex) {
			return createContext(argument);
		}

		return makeCurrent(contextIndex);
	}

	@Override
	boolean endOutput(int chainId, RenderOutput output) {
		RenderOutputEGL outputEGL = (RenderOutputEGL)output;

		EGLSurface eglSurface = outputEGL.getSurface();

		long timestamp = outputEGL.getTimestamp();
		// Long.MIN_VALUE marks an output with no timestamp; in that case, or without the
		// extension, the compositor gets no presentation time.
		if ((extensionFlags & ANDROID_PRESENTATION_TIME_BIT) > 0 && Long.MIN_VALUE != timestamp) {
			if(!EGLExt.eglPresentationTimeANDROID(display, eglSurface, timestamp)) {
				Log.errorFormat(TAG, "failed to set timestamp: 0x%x", EGL14.eglGetError());
			}
		}

		// Rebinds framebuffer 0, the surface's own, so any offscreen framebuffer left bound by
		// earlier passes is not the target at swap time.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		boolean eglSwap = EGL14.eglSwapBuffers(display, eglSurface);
		if(!eglSwap){
			Log.errorFormat(TAG, "eglSwapBuffers failed: 0x%x", EGL14.eglGetError());
		}
		return eglSwap;
	}

	void destroySurface(EGLSurface surface) {
		EGL14.eglDestroySurface(display, surface);
	}

	@Override
	String getName() {
		return rendererName;
	}

	@Override
	int getCapacity() {
		return contextCount;
	}

	@Override
	void release(int index) {
		// Unbinds this thread first so the surface and context are not current when destroyed; EGL
		// defers destroying objects that are still current.
		EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);

		if (EGL14.EGL_NO_SURFACE != surfaces[index]) {
			EGL14.eglDestroySurface(display, surfaces[index]);
			surfaces[index] = EGL14.EGL_NO_SURFACE;
		}

		EGL14.eglDestroyContext(display, contexts[index]);
		contexts[index] = EGL14.EGL_NO_CONTEXT;
	}
}
