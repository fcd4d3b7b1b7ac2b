/*
 * Turns a ScreenSize bucket into concrete layout values: a scale multiplier relative to the
 * 640-wide layout, the screen width, a root side padding, an ad height, line sizes and a texture
 * atlas folder name. The constructor computes the fixed values once through the static helpers,
 * which callers can also use directly with any ScreenSize. LONG sizes scale linearly with width.
 * The two SHORT sizes borrow the content width, image size and atlas of a narrower LONG size and
 * spread the extra width into padding. Sizes round-trip to strings through the enum constant name.
 */
package pl.alririx.hangman2.facade;

import com.badlogic.gdx.math.Vector2;

public class ScreenSizeHelper {

	// *******************
	// Private properties
	// *******************
	
	private final ScreenSize screenSize;
	/**
	 * Width scale relative to LONG_640; getDimension multiplies base values by it, so 50 becomes
	 * 84.375 for LONG_1080.
	 */
	private final float multiplier;
	private final float screenWidth;
	private final float rootSidePadding;
	private final float adHeight;
	/**
	 * Built lazily by getLineSize, then returned as the same instance on every later call.
	 */
	private Vector2 lineSize;
	
	public ScreenSizeHelper(ScreenSize targetScreenSize, float rootSidePadding320px, float baseAdHeight, float baseScreenWidth) {
		screenSize = targetScreenSize;
		multiplier = calculateMultiplier(screenSize);
		screenWidth = getScreenWidth(screenSize);
		rootSidePadding = getRootSidePadding(screenSize, rootSidePadding320px);
		// Scales the ad height in proportion to the screen width: a width of 1280 with
		// baseAdHeight 100 and baseScreenWidth 640 gives 200.
		adHeight = screenWidth * baseAdHeight / baseScreenWidth;
	}
	
	public String getAtlasFolderName() {
		return getAtlasFolderName(screenSize);
	}
	
	public float getDimension(float base) {
		return multiplier * base;
	}
	
	public float getScreenWidth() {
		return screenWidth;
	}
	
	public float getAdHeight() {
		return adHeight;
	}
	
	public float getRootSidePadding() {
		return rootSidePadding;
	}
	
	public Vector2 getLineSize() {
		// The same mutable Vector2 is handed out each time, so a caller that changes it changes
		// the line size seen by every later caller.
		if (lineSize == null) {
			lineSize = new Vector2();
						
			if (screenSize == ScreenSize.LONG_320) {
				lineSize.set(2, 2);
			}
			else if (screenSize == ScreenSize.LONG_640) {
				lineSize.set(3, 4);
			}
			else if (screenSize == ScreenSize.LONG_768) {
				lineSize.set(3, 5);
			}
			else if (screenSize == ScreenSize.LONG_1080) {
				lineSize.set(3, 6);
			}
			else if (screenSize == ScreenSize.LONG_1280) {
				lineSize.set(4, 8);
			}
			else if (screenSize == ScreenSize.LONG_1536) {
				lineSize.set(5, 10);
			}
			else if (screenSize == ScreenSize.SHORT_768) {
				lineSize.set(3, 4);
			}
			else if (screenSize == ScreenSize.SHORT_1536) {
				lineSize.set(4, 8);
			}
		}
		return lineSize;
	}

	public ScreenSize getScreenSize() {
		return screenSize;
	}
	
	// *****************
	// Static properties
	// *****************

	public static enum ScreenSize {
		LONG_320,
		LONG_640,
		LONG_768,
		LONG_1080,
		LONG_1280,
		LONG_1536,
		SHORT_768,
		SHORT_1536
	}

	public static String getAtlasFolderName(ScreenSize targetScreenSize) {
		// SHORT sizes reuse the atlas of the LONG size they are based on: SHORT_768 uses "640" and
		// SHORT_1536 uses "1280". Any other value, null included, falls back to "640".
		return targetScreenSize == ScreenSize.LONG_320 ? "320" :
			targetScreenSize == ScreenSize.LONG_640 ? "640" :
			targetScreenSize == ScreenSize.LONG_768 ? "768" :
			targetScreenSize == ScreenSize.LONG_1080 ? "1080" :
			targetScreenSize == ScreenSize.LONG_1280 ? "1280" :
			targetScreenSize == ScreenSize.LONG_1536 ? "1536" :
			targetScreenSize == ScreenSize.SHORT_768 ? "640" :
			targetScreenSize == ScreenSize.SHORT_1536 ? "1280" :
			"640";
	}
	
	private static float calculateMultiplier(ScreenSize targetScreenSize) {
		// Comparisons use ==, so a null size matches no branch and yields 1, the LONG_640 scale.
		float targetMultiplier = 1;
		
		if (targetScreenSize == ScreenSize.LONG_320) {
			targetMultiplier = 0.5f; // 320
		}
		else if (targetScreenSize == ScreenSize.LONG_640) {
			targetMultiplier = 1; // 640
		}
		else if (targetScreenSize == ScreenSize.LONG_768) {
			targetMultiplier = 1.2f; // 768 (1.2)
		}
		else if (targetScreenSize == ScreenSize.LONG_1080) {
			targetMultiplier = 1.6875f; // 1080 (1.6875)
		}
		else if (targetScreenSize == ScreenSize.LONG_1280) {
			targetMultiplier = 2; // 1280
		}
		else if (targetScreenSize == ScreenSize.LONG_1536) {
			targetMultiplier = 2.4f; // 1536 (2.4)
		}
		else if (targetScreenSize == ScreenSize.SHORT_768) {
			targetMultiplier = 1.2f; // 768 (1.2)
		}
		else if (targetScreenSize == ScreenSize.SHORT_1536) {
			targetMultiplier = 2.4f; // 1536 (2.4)
		}

		return targetMultiplier;
	}
	
	public static float getDimension(ScreenSize screenSize, float base) {
		return calculateMultiplier(screenSize) * base;
	}
	
	public static float getScreenWidth(ScreenSize targetScreenSize) {
		// Starts at 640, so a size matching no branch, null included, gets the LONG_640 width.
		float targetScreenWidth = 640; // 640
		
		if (targetScreenSize == ScreenSize.LONG_320) {
			targetScreenWidth = 320; // 320
		}
		else if (targetScreenSize == ScreenSize.LONG_640) {
			targetScreenWidth = 640; // 640
		}
		else if (targetScreenSize == ScreenSize.LONG_768) {
			targetScreenWidth = 768; // 768
		}
		else if (targetScreenSize == ScreenSize.LONG_1080) {
			targetScreenWidth = 1080; // 1080
		}
		else if (targetScreenSize == ScreenSize.LONG_1280) {
			targetScreenWidth = 1280; // 1280
		}
		else if (targetScreenSize == ScreenSize.LONG_1536) {
			targetScreenWidth = 1536; // 1536
		}
		else if (targetScreenSize == ScreenSize.SHORT_768) {
			targetScreenWidth = 768; // 768
		}
		else if (targetScreenSize == ScreenSize.SHORT_1536) {
			targetScreenWidth = 1536; // 1536
		}
		
		return targetScreenWidth;
	}
	
	public static float getRootSidePadding(ScreenSize targetScreenSize, float rootSidePadding320px) {
		float targetRootSidePadding = rootSidePadding320px * calculateMultiplier(targetScreenSize);
		
		// SHORT sizes keep the content width of their LONG base and centre it in the wider screen.
		// For SHORT_768 with rootSidePadding320px of 10, the LONG_640 content width is 640 -
		// 2*10*1 = 620. The padding is then (768 - 620) / 2 = 74, instead of the scaled 12.
		if (targetScreenSize == ScreenSize.SHORT_768 || targetScreenSize == ScreenSize.SHORT_1536) {
			ScreenSize baseScreenSize;
			if (targetScreenSize == ScreenSize.SHORT_768) {
				baseScreenSize = ScreenSize.LONG_640;
			}
			else {
				baseScreenSize = ScreenSize.LONG_1280;
			}
			float baseScreenWidth = getScreenWidth(baseScreenSize);
			float baseLongTableWidth = baseScreenWidth - 2 * rootSidePadding320px * calculateMultiplier(baseScreenSize);
			float rootWidth = getScreenWidth(targetScreenSize);

			targetRootSidePadding = (rootWidth - baseLongTableWidth) * 0.5f;		
		}
		
		return targetRootSidePadding;
	}
	
	/** The thumbnail size of friend profile images. */
	public static float getFacebookImageSize(ScreenSize targetScreenSize) {
		float baseFacebookImageSize = 50;

		float targetFacebookImageSize = getDimension(targetScreenSize, baseFacebookImageSize);
		// SHORT sizes use the image size of their LONG base, 50 for SHORT_768 and 100 for
		// SHORT_1536, rather than the scaled 60 and 120.
		if (targetScreenSize == ScreenSize.SHORT_768) {
			targetFacebookImageSize = getDimension(ScreenSize.LONG_640, baseFacebookImageSize);
		}
		else if (targetScreenSize == ScreenSize.SHORT_1536) {
			targetFacebookImageSize = getDimension(ScreenSize.LONG_1280, baseFacebookImageSize);
		}
		return targetFacebookImageSize;
	}
		
	public static String serializeScreenSize(ScreenSize targetScreenSize) {
		// name() throws NullPointerException when given null.
		return targetScreenSize.name();
	}
	
	public static ScreenSize deserializeScreenSize(String screenSize) {
		// valueOf throws IllegalArgumentException for any string that is not exactly a constant
		// name, and NullPointerException for null. Renaming a constant therefore makes previously
		// serialized strings fail here.
		return ScreenSize.valueOf(screenSize);
	}
	
}
