/*
 * Picks an EGLConfig by scoring every config the display reports against an ordered list of rules
 * added through the builder methods. Each rule maps a config to an int, and Integer.MIN_VALUE
 * rejects the config outright. choose keeps the configs no rule rejected and sorts them by their
 * scores in rule order, so an earlier rule decides before a later one. It logs each survivor's
 * attributes and returns the top one. It throws if no config survives.
 */
package com.taobao.taopai.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

import com.taobao.tixel.logging.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EGLConfigChooser {

	private static final String TAG = "EGLConfigChooser";

	/**
	 * Index-aligned with attributeKeys: name i labels key i, and the pair is used only for verbose
	 * logging of matched configs.
	 */
	private static final String[] attributeNames = {
		"NATIVE_VISUAL_TYPE",
		"CONFIG_ID",
		"CONFIG_CAVEAT",
		"SAMPLES",
		"BUFFER_SIZE",
		"COLOR_BUFFER_TYPE",
		"RED_SIZE",
		"GREEN_SIZE",
		"BLUE_SIZE",
		"RECORDABLE_ANDROID"
	};

	private static final int[] attributeKeys = {
		EGL14.EGL_NATIVE_VISUAL_TYPE,
		EGL14.EGL_CONFIG_ID,
		EGL14.EGL_CONFIG_CAVEAT,
		EGL14.EGL_SAMPLES,
		EGL14.EGL_BUFFER_SIZE,
		EGL14.EGL_COLOR_BUFFER_TYPE,
		EGL14.EGL_RED_SIZE,
		EGL14.EGL_GREEN_SIZE,
		EGL14.EGL_BLUE_SIZE,
		0x3142 // EGL_RECORDABLE_ANDROID
	};

	public interface Rule {
		/**
		 * @return the score of the config; higher is preferred, Integer.MIN_VALUE rejects the config.
		 */
		int score(EGLDisplay display, EGLConfig config);
	}

	/**
	 * One scratch slot reused by every attribute query and by choose for the config count, so an
	 * instance must not be queried from two threads at once.
	 */
	private final int[] attribValue;

	private final ArrayList<Rule> rules = new ArrayList<>();

	public EGLConfigChooser() {
		this.attribValue = new int[1];
	}

	/**
	 * Gets the value of EGL config attribute.
	 *
	 * Returns the supplied default value if the operation failed.
	 */
	private int getConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {
		if (!EGL14.eglGetConfigAttrib(display, config, attribute, attribValue, 0)) {
			final int error = EGL14.eglGetError();
			Log.w(TAG, "failed to get config attribute: " + config + ": error=" + error);

			return defaultValue;
		}

		return attribValue[0];
	}

	private void logConfigAttributes(EGLDisplay display, EGLConfig config) {

		final int attributeCount = attributeKeys.length;

		for (int i = 0; i < attributeCount; ++i) {
			// A failed query logs a warning and prints 0 here rather than aborting the dump.
			int attributeValue = getConfigAttrib(display, config, attributeKeys[i], 0);
			String attributeName = attributeNames[i];

			Log.v(TAG, "config attrib " + attributeName + "=" + attributeValue);
		}
	}

	/**
	 * Scores the negated value so smaller raw values rank higher: SAMPLES 0 scores 0 and SAMPLES 4
	 * scores -4; a failed query counts as 0.
	 */
	public EGLConfigChooser addMinimizeRule(final int att) {
		rules.add(new Rule() {
			@Override
			public int score(EGLDisplay display, EGLConfig config) {
				return - getConfigAttrib(display, config, att, 0);
			}
		});
		return this;
	}

	/**
	 * Rejects values below threshold, and otherwise prefers the closest value: with threshold 8,
	 * actual 8 scores 0, actual 10 scores -2, and actual 5 is rejected.
	 */
	public EGLConfigChooser addThresholdRule(final int att, final int threshold, final int defaultValue) {
		rules.add(new Rule() {
			@Override
			public int score(EGLDisplay display, EGLConfig config) {
				final int actual = getConfigAttrib(display, config, att, defaultValue);

				if(actual < threshold){
					Log.verboseFormat(TAG, "attr=%d threshold=%d actual=%d", att, threshold, actual);
					return Integer.MIN_VALUE;
				}

				return threshold - actual;
			}
		});
		return this;
	}

	/**
	 * Never rejects; it scores 1 when every bit of mask is present and 0 otherwise, so a miss only
	 * lowers the ranking.
	 */
	public EGLConfigChooser addBitmaskRule(final int att, final int mask, final int defaultValue) {
		rules.add(new Rule() {
			@Override
			public int score(EGLDisplay display, EGLConfig config) {
				final int caps = getConfigAttrib(display, config, att, defaultValue);
				return mask == (mask & caps) ? 1 : 0;
			}
		});
		return this;
	}

	/**
	 * Also never rejects: exact equality scores 1 and anything else 0, with defaultValue standing
	 * in when the query fails.
	 */
	public EGLConfigChooser addExactRule(final int att, final int value, final int defaultValue) {
		rules.add(new Rule() {
			@Override
			public int score(EGLDisplay display, EGLConfig config) {
				return getConfigAttrib(display, config, att, defaultValue) == value ? 1 : 0;
			}
		});
		return this;
	}

	public EGLConfig choose(EGLDisplay display) throws Exception {
		EGLConfig [] allConfigs = new EGLConfig[128];

		// At most 128 configs are fetched; the count lands in attribValue[0] and is copied out
		// before any rule reuses that array.
		if (!EGL14.eglGetConfigs(display, allConfigs, 0, allConfigs.length, attribValue, 0)) {
			throw new EGLException();
		}

		int eglConfigCount = attribValue[0];

		ArrayList<int[]> matchedConfigs = new ArrayList<>();
		int ruleCount = rules.size();

		for (int i = 0; i < eglConfigCount; ++i) {
			// Layout: one score per rule in rule order, then the config index in the last slot,
			// which the comparator skips and the result lookup reads.
			int[] configScores = new int[ruleCount + 1];
			// Integer.MIN_VALUE means no rule rejected; otherwise it holds the index of the
			// rejecting rule, used only in the log line.
			int rejected = Integer.MIN_VALUE;

			configScores[ruleCount] = i;

			for (int r = 0; r < ruleCount; ++r) {
				Rule rule = rules.get(r);

				int ruleScore = rule.score(display, allConfigs[i]);

				// The first rejecting rule stops evaluation, so later rules are not queried for
				// that config.
				if (Integer.MIN_VALUE == ruleScore) {
					rejected = r;
					break;
				}

				configScores[r] = ruleScore;
			}

			if (Integer.MIN_VALUE != rejected) {
				Log.v(TAG, "config " + i + " rejected because of rule " + rejected);

				continue;
			}

			matchedConfigs.add(configScores);
		}

		if (matchedConfigs.isEmpty()) {

			// Reached when the display reports no configs or every config was rejected.
			throw new Exception("no matching config found");
		}
		else {
			/**
			 * Sorts by descending scores, earlier rules taking precedence; the last element holds the config index.
			 */
			Collections.sort(matchedConfigs, new Comparator<int[]>() {
				private int compareConfigScores(int [] as, int [] bs) {
					final int scoreCount = as.length - 1;

					for (int i = 0; i < scoreCount; ++i) {
						int a = as[i];
						int b = bs[i];
						if (a != b) {

							// b - a puts higher scores first; the first differing rule decides, so
							// two configs tie only when all rule scores match.
							return b - a;
						}
					}

					return 0;
				}

				@Override
				public int compare(int[] a, int[] b) {
					return compareConfigScores(a, b);
				}
			});

		}

		Log.d(TAG, "available config count: " + matchedConfigs.size());

		// Logs every surviving config in rank order before returning the first.
		for (int[] arr : matchedConfigs) {
			int configIndex = arr[arr.length - 1];

			Log.v(TAG, "config " + configIndex);

			logConfigAttributes(display, allConfigs[configIndex]);
		}

		{
			int[] arr = matchedConfigs.get(0);
			int configIndex = arr[arr.length - 1];

			Log.d(TAG, "using config " + configIndex);

			return allConfigs[configIndex];
		}
	}

}
