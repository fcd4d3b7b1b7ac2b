/*
 * Loads profile pictures for Facebook or Google Play users into libGDX textures, one request at a
 * time, with a disk cache whose expiry is tracked by LocalStorageFacade. loadImage wraps each
 * request in a command, queues it and returns its key. moveQueue runs the head command only when
 * none is current, and each command calls onCompleted on this loader when it ends, which frees the
 * slot and starts the next. A command first tries its cached file, then falls back to HTTP: it
 * follows 301/302 redirects, reads max-age from Cache-Control, writes the bytes to the cache and
 * builds the texture on the render thread. Cache files and expiry records share one key, the size
 * prefix plus the user id.
 */
package pl.alririx.hangman2.controller.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import pl.alririx.hangman2.controller.Command;
import pl.alririx.hangman2.controller.LocalStorageFacade;
import pl.alririx.hangman2.facade.ScreenSizeHelper;
import pl.alririx.hangman2.facade.ScreenSizeHelper.ScreenSize;

public class ProfileImageLoader implements Command.CommandListener {

	/**
	 * Receives the outcome of one request. onSuccess passes the texture, the encoded bytes it was
	 * built from, and the user id as idString; both commands here pass null for idFile.
	 */
	public interface ImageLoaderListener {
		public void onSuccess(
			Texture texture,
			byte[] imageBytes,
			String idString,
			String idFile);
		
		public void onFailed(Throwable throwable);
	}
	
	/**
	 * Opaque handle returned by loadImage and accepted by cancel. It holds no state and does not
	 * override equals, so each instance matches only itself; the private constructor leaves
	 * creation to the enclosing class.
	 */
	public static class ImageLoaderKey {
		private ImageLoaderKey() {}
	}

	/**
	 * Base for both commands: each gets a fresh key at construction so that cancel can find it
	 * again while it waits in the queue.
	 */
	private static abstract class ImageLoaderCommand implements Command {
		private final ImageLoaderKey identificationKey;
		
		public ImageLoaderCommand() {
			this.identificationKey = new ImageLoaderKey();
		}
		
		public ImageLoaderKey getIdentificationKey() {
			return identificationKey;
		}
		
		/**
		 * Identity comparison, since ImageLoaderKey keeps Object.equals; a null key matches
		 * nothing.
		 */
		public boolean checkKey(ImageLoaderKey keyToCheck) {
			return identificationKey.equals(keyToCheck);
		}
	}
	
	/**
	 * Loads a Google Play profile picture; unlike the Facebook command it must first ask
	 * GooglePlayService for the picture URL before downloading.
	 */
	private static class GooglePlayImageLoaderCommand extends ImageLoaderCommand {
		private static final String MAX_AGE_HEADER = "max-age";
		
		private final String playId;
		private final ScreenSize size;
		
		private final LocalStorageFacade localStorageFacade;
		private final GooglePlayService googlePlayService;
		private final ImageLoaderListener imageLoaderListener;
		private final Command.CommandListener commandListener;
		
		/**
		 * Shared by the first request and every redirect, so each hop ends in the same status
		 * handling.
		 */
		private final Net.HttpResponseListener responseListener;
				
		public GooglePlayImageLoaderCommand(
			final String playId,
			final ScreenSize size,
			final boolean cache,
			final LocalStorageFacade localStorageFacade,
			final GooglePlayService googlePlayService,
			final ImageLoaderListener imageLoaderListener,
			final Command.CommandListener commandListener) {
			super();
			this.playId = playId;
			this.size = size;
			this.localStorageFacade = localStorageFacade;
			this.googlePlayService = googlePlayService;
			this.imageLoaderListener = imageLoaderListener;
			this.commandListener = commandListener;
				
			this.responseListener = new Net.HttpResponseListener() {
					
				@Override
				public void handleHttpResponse(final Net.HttpResponse httpResponse) {
					final int statusCode = httpResponse.getStatus().getStatusCode();
					// Only 200 is treated as an image; 301 and 302 are followed, and any other
					// status ends the command as a failure.
					if (statusCode != 200 && statusCode !=301 && statusCode != 302) {
						reportFailure(new Throwable("Response status code is " + statusCode + ", not 200."));
					} else if (statusCode == 301 || statusCode == 302) {
						// redirect...
						final String newLocationURL = httpResponse.getHeader("Location");
						// Reusing this same listener means a chain of redirects is followed until
						// a 200 or another status arrives.
						sendRequest(newLocationURL, GooglePlayImageLoaderCommand.this.responseListener, imageLoaderListener);
					} else {
						// OK...
						final String cacheControlHeader = httpResponse.getHeader("Cache-Control");
						final String[] cacheControlBits = cacheControlHeader == null ? new String[0] : cacheControlHeader.split(",");
						// Cache lifetime in seconds used when there is no header or it has no max-age
						// entry; 1209600 s is 14 days.
						long maxAgeValue = 1209600;
						// Each comma-separated directive that contains max-age is parsed from the
						// character after the name plus one. For "public, max-age=3600" the second
						// bit is " max-age=3600", indexOf gives 1, the substring starts at 1+7+1=9
						// and yields 3600. A later match overwrites an earlier one.
						for (String cacheBit : cacheControlBits) {
							int maxAgeIndex = cacheBit.indexOf(MAX_AGE_HEADER);
							if (maxAgeIndex >= 0) {
								maxAgeValue = Integer.valueOf(cacheBit.substring(MAX_AGE_HEADER.length() + maxAgeIndex + 1));
							}
						}
						
						final long maxAgeFinal = maxAgeValue;
						// getResult is read here, on the network thread, before the work moves to
						// the render thread.
						final byte[] rawImageBytes = httpResponse.getResult();
						
						// Texture creation needs the GL context, which libGDX offers only on the
						// render thread, so caching, decoding and the report all run in a posted
						// runnable.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// With caching on but max-age 0, cacheBytes writes nothing, so the
								// image is shown but not stored.
								if (cache) {
									cacheBytes(rawImageBytes, maxAgeFinal);	
								}
								
								Texture texture = null;
								try {
									texture = createTextureFromBytes(rawImageBytes);
								} catch(GdxRuntimeException gdxRuntimeException) {
									reportFailure(gdxRuntimeException);
								}
								
								if (texture != null) {
									reportSuccess(texture, rawImageBytes);
								}
							}
						});
						
					}
				}
				
				@Override
				public void failed(final Throwable t) {
					System.out.println(t.getMessage());
					reportFailure(t);
				}
				
				@Override
				public void cancelled() {
					Gdx.app.log("ProfileImageLoader.ImageLoaderCommand", "Service.sendRequest() cancelled()");
				}
			};
		}

		@Override
		public void execute() {
			// The cache key is the size prefix plus the id, for example "100_" + id when the size
			// maps to 100 pixels; LocalStorageFacade decides whether that entry is still within
			// its max-age.
			final boolean shouldLoadFromCache = 
				localStorageFacade.canLoadImageFromCache(getSizeString(size) + playId);
			
			if (shouldLoadFromCache) {
				final FileHandle cacheFileHandle = getCacheFileHandle(playId, size);
				final boolean exists = cacheFileHandle.exists();
				// A valid expiry record alone is not enough; the file must also exist, or the
				// image is downloaded.
				if (exists) {
					// we need to create the texture from cache...
					Texture texture = null;
					byte[] rawImageBytes = null;
					try {
						rawImageBytes = cacheFileHandle.readBytes();
						texture = createTextureFromBytes(rawImageBytes);
					} catch (GdxRuntimeException e) {
						// An unreadable or undecodable cache file falls back to a download;
						// texture stays null, so no success is reported from here.
						loadImage();
					}
					
					// A cache hit reports synchronously inside execute, so onCompleted runs and
					// the next queued command starts before execute returns.
					if (texture != null) {
						reportSuccess(texture, rawImageBytes);
					}
				} else {
					loadImage();
				}
			} else {
				loadImage();
			}	
		}
		
		private void loadImage() {
			googlePlayService.getPersonImageURL(playId, new GooglePlayService.GetProfileImageUrlListener() {
				@Override
				public void onSuccess(String profileImageUrl) {
					// Requests the picture at the pixel size for this ScreenSize. For a size of
					// 100, a URL with "?sz=50" gets "?sz=100"; one with "sz=50" elsewhere has just
					// that pair replaced; any other URL gets "?sz=100" appended.
					final String sizeString = "sz=" + (int)ScreenSizeHelper.getFacebookImageSize(size);
					final String profileImageUrlWithSizeInfo;
					if (profileImageUrl.contains("?sz=50")) {
						profileImageUrlWithSizeInfo = profileImageUrl.replace("?sz=50", "?" + sizeString);
					} else if (profileImageUrl.contains("sz=50")) {
						profileImageUrlWithSizeInfo = profileImageUrl.replace("sz=50", sizeString);
					} else {
						profileImageUrlWithSizeInfo = profileImageUrl + "?" + sizeString;	
					}
					
					Gdx.app.log("ProfileImageLoader.GooglePlayImageLoaderCommand", "execute().onSuccess(), profileImageUrl: " + profileImageUrlWithSizeInfo);
					
					sendRequest(profileImageUrlWithSizeInfo, responseListener, imageLoaderListener);
				}
				
				@Override
				public void onFail(String info) {
					Gdx.app.log("ProfileImageLoader.GooglePlayImageLoaderCommand", "execute().onFail(), info: " + info);
					reportFailure(new Throwable(info));
				}
			});
		}
		
		private void cacheBytes(byte[] rawImageBytes, long maxAge) {
			// A max-age of 0 or less stores nothing, so neither the file nor the expiry record is
			// written.
			if (maxAge > 0) {
				final FileHandle cacheFileHandle = getCacheFileHandle(this.playId, this.size);
				// Passing false overwrites any earlier file for the same key rather than appending
				// to it.
				cacheFileHandle.writeBytes(rawImageBytes, false);
				localStorageFacade.saveCachedImage(getSizeString(this.size) + this.playId, maxAge);
			}
		}
		
		private Texture createTextureFromBytes(final byte[] imageBytes) {
			// Decodes the encoded image bytes; a decode failure surfaces as GdxRuntimeException,
			// which both callers catch.
			final Pixmap imagePixmap = new Pixmap(imageBytes, 0, imageBytes.length);
			final Texture texture = new Texture(imagePixmap);
			// The texture holds the image now; the pixmap's native memory is freed.
			imagePixmap.dispose();
			// Linear filtering smooths the picture when it is drawn scaled.
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);	
			
			Gdx.app.log("ProfileImageLoader.ImageLoaderCommand", "createTextureFromBytes(), width:" + texture.getWidth() + ", height: " + texture.getHeight());
			
			return texture;
		}
		
		/**
		 * Runs on the render thread, either from the posted runnable or from execute; the listener
		 * hears first, then the loader advances its queue.
		 */
		private void reportSuccess(final Texture texture, final byte[] rawImageBytes) {
			imageLoaderListener.onSuccess(texture, rawImageBytes, playId, null);
			commandListener.onCompleted(this);
		}
		
		/**
		 * Failures also come on the network thread; the listener and the queue are served on the
		 * render thread, as success is.
		 */
		private void reportFailure(final Throwable throwable) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					imageLoaderListener.onFailed(throwable);
					commandListener.onCompleted(GooglePlayImageLoaderCommand.this);
				}
			});
		}
		
		private void sendRequest(final String url, final Net.HttpResponseListener responseListener,
				final ImageLoaderListener imageLoaderListener) {
			try {
				// Each hop is a fresh GET with a 10-second timeout; sendHttpRequest returns at
				// once, and the listener is called later from the network side.
				final Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
				httpRequest.setTimeOut(10000);
				httpRequest.setUrl(url);
				
				Gdx.net.sendHttpRequest(httpRequest, responseListener);
			} catch (Exception e) {
				e.printStackTrace();
				imageLoaderListener.onFailed(e);
			}
		}
		
	}
	
	/**
	 * Loads a Facebook profile picture straight from the Graph picture URL sized by ScreenSize;
	 * otherwise it works like the Google Play command.
	 */
	private static class FacebookImageLoaderCommand extends ImageLoaderCommand {
		private static final String MAX_AGE_HEADER = "max-age";
		
		private final String facebookId;
		private final ScreenSize size;
		
		private final LocalStorageFacade localStorageFacade;
		private final ImageLoaderListener imageLoaderListener;
		private final Command.CommandListener commandListener;
		
		private final Net.HttpResponseListener responseListener;
				
		public FacebookImageLoaderCommand(
			final String facebookId,
			final ScreenSize size,
			final boolean cache,
			final LocalStorageFacade localStorageFacade,
			final ImageLoaderListener imageLoaderListener,
			final Command.CommandListener commandListener) {
			super();
			this.facebookId = facebookId;
			this.size = size;
			this.localStorageFacade = localStorageFacade;
			this.imageLoaderListener = imageLoaderListener;
			this.commandListener = commandListener;
				
			this.responseListener = new Net.HttpResponseListener() {
					
				@Override
				public void handleHttpResponse(final Net.HttpResponse httpResponse) {
					final int statusCode = httpResponse.getStatus().getStatusCode();
					if (statusCode != 200 && statusCode !=301 && statusCode != 302) {
						reportFailure(new Throwable("Response status code is " + statusCode + ", not 200."));
					} else if (statusCode == 301 || statusCode == 302) {
						// redirect...
						final String newLocationURL = httpResponse.getHeader("Location");
						sendRequest(newLocationURL, FacebookImageLoaderCommand.this.responseListener, imageLoaderListener);
					} else {
						// OK...
						final String cacheControlHeader = httpResponse.getHeader("Cache-Control");
						final String[] cacheControlBits = cacheControlHeader == null ? new String[0] : cacheControlHeader.split(",");
						long maxAgeValue = 1209600;
						// Same parse as in the Google Play command; with no header the array is
						// empty and the 14-day default stays.
						for (String cacheBit : cacheControlBits) {
							int maxAgeIndex = cacheBit.indexOf(MAX_AGE_HEADER);
							if (maxAgeIndex >= 0) {
								maxAgeValue = Integer.valueOf(cacheBit.substring(MAX_AGE_HEADER.length() + maxAgeIndex + 1));
							}
						}
						final long maxAgeFinal = maxAgeValue;
						
						final byte[] rawImageBytes = httpResponse.getResult();
						
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								if (cache) {
									cacheBytes(rawImageBytes, maxAgeFinal);	
								}
								
								Texture texture = null;
								try {
									texture = createTextureFromBytes(rawImageBytes);
								} catch(GdxRuntimeException gdxRuntimeException) {
									reportFailure(gdxRuntimeException);
								}
								
								if (texture != null) {
									reportSuccess(texture, rawImageBytes);
								}
							}
						});
						
					}
				}
				
				@Override
				public void failed(final Throwable t) {
					System.out.println(t.getMessage());
					reportFailure(t);
				}
				
				@Override
				public void cancelled() {
					Gdx.app.log("ProfileImageLoader.ImageLoaderCommand", "Service.sendRequest() cancelled()");
				}
			};
		}

		@Override
		public void execute() {
			// The URL is built before the cache check so that all three download paths below can
			// share it.
			final String url = getFacebookURL(facebookId, size);
			
			Gdx.app.log("ProfileImageLoader.ImageLoaderCommand", "execute(), url: " + url);
			
			final boolean shouldLoadFromCache = localStorageFacade.canLoadImageFromCache(getSizeString(size) + facebookId);
			if (shouldLoadFromCache) {
				final FileHandle cacheFileHandle = getCacheFileHandle(facebookId, size);
				final boolean exists = cacheFileHandle.exists();
				if (exists) {
					// we need to create the texture from cache...
					Texture texture = null;
					byte[] rawImageBytes = null;
					try {
						rawImageBytes = cacheFileHandle.readBytes();
						texture = createTextureFromBytes(rawImageBytes);
					} catch (GdxRuntimeException e) {
						// A corrupt cache file is replaced by downloading again; with caching on,
						// the new bytes overwrite it.
						sendRequest(url, responseListener, imageLoaderListener);
					}
					
					if (texture != null) {
						reportSuccess(texture, rawImageBytes);
					}
				} else {
					sendRequest(url, responseListener, imageLoaderListener);
				}
			} else {
				sendRequest(url, responseListener, imageLoaderListener);
			}	
		}
		
		private void cacheBytes(byte[] rawImageBytes, long maxAge) {
			if (maxAge > 0) {
				final FileHandle cacheFileHandle = getCacheFileHandle(this.facebookId, this.size);
				cacheFileHandle.writeBytes(rawImageBytes, false);
				
				localStorageFacade.saveCachedImage(getSizeString(this.size) + this.facebookId, maxAge);
			}
		}
		
		private Texture createTextureFromBytes(final byte[] imageBytes) {
			final Pixmap imagePixmap = new Pixmap(imageBytes, 0, imageBytes.length);
			final Texture texture = new Texture(imagePixmap);
			// The texture holds the image now; the pixmap's native memory is freed.
			imagePixmap.dispose();
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);	
			
			Gdx.app.log("ProfileImageLoader.ImageLoaderCommand", "createTextureFromBytes(), width:" + texture.getWidth() + ", height: " + texture.getHeight());
			
			return texture;
		}
		
		private void reportSuccess(final Texture texture, final byte[] rawImageBytes) {
			imageLoaderListener.onSuccess(texture, rawImageBytes, facebookId, null);
			commandListener.onCompleted(this);
		}
		
		/**
		 * Network failures arrive off the render thread, so they are posted there, where success
		 * is also reported.
		 */
		private void reportFailure(final Throwable throwable) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					imageLoaderListener.onFailed(throwable);
					commandListener.onCompleted(FacebookImageLoaderCommand.this);
				}
			});
		}
		
		private void sendRequest(final String url, final Net.HttpResponseListener responseListener,
				final ImageLoaderListener imageLoaderListener) {
			try {
				final Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
				httpRequest.setTimeOut(10000);
				httpRequest.setUrl(url);
				
				Gdx.net.sendHttpRequest(httpRequest, responseListener);
			} catch (Exception e) {
				e.printStackTrace();
				imageLoaderListener.onFailed(e);
			}
		}
		
	}
	
	private final LocalStorageFacade localStorageFacade;
	private final GooglePlayService googlePlayService;
	
	/**
	 * Commands waiting to run; the running one is held in currentCommand, not in this queue.
	 */
	private final LinkedList<ImageLoaderCommand> loadersQueue;

	/**
	 * Null when idle. At most one command runs at a time, and only onCompleted for that same
	 * command clears this field.
	 */
	private ImageLoaderCommand currentCommand;
	
	public ProfileImageLoader(final LocalStorageFacade localStorageFacade, final GooglePlayService googlePlayService) {
		this.localStorageFacade = localStorageFacade;
		this.googlePlayService = googlePlayService;
		
		this.loadersQueue = new LinkedList<ProfileImageLoader.ImageLoaderCommand>();
		
		// Expired entries are collected and their records cleared at startup. Each returned name
		// is a size-and-id key such as "100_" + id, which is turned into its file and deleted.
		final List<String> expiredCachedImages = localStorageFacade.getExpiredCachedImagesAndClearCache();
		Gdx.app.log("ProfileImageLoader", "init expiredCachedImages: " + expiredCachedImages);
		for (String sizeAndFacebookId : expiredCachedImages) {
			final FileHandle fileHandle = getCacheFileHandle(sizeAndFacebookId);
			fileHandle.delete();
		}
	}
	
	public ImageLoaderKey loadImage(
		final String facebookId,
		final String playId,
		final ScreenSize size,
		final boolean cache,
		final ImageLoaderListener imageLoaderListener) {
		
		ImageLoaderCommand imageLoaderCommand = null;
		// A non-empty Facebook id wins over a Play id; with neither, nothing is queued and null is
		// returned.
		if (facebookId != null && facebookId.length() > 0) {
			imageLoaderCommand = new FacebookImageLoaderCommand(facebookId, size, cache, localStorageFacade, imageLoaderListener, this);
		} else if (playId != null && playId.length() > 0) {
			imageLoaderCommand = new GooglePlayImageLoaderCommand(playId, size, cache, localStorageFacade, googlePlayService, imageLoaderListener, this);
		}
		
		final ImageLoaderKey result;
		
		if (imageLoaderCommand != null) {
			this.loadersQueue.offer(imageLoaderCommand);
			// moveQueue may run the command at once, and a cache hit can call the listener before
			// this method returns the key.
			moveQueue();
			result = imageLoaderCommand.getIdentificationKey();
		} else {
			result = null;
		}
		
		return result;
	}	
	
	private void moveQueue() {
		if (this.currentCommand == null && this.loadersQueue.size() > 0) {
			this.currentCommand = this.loadersQueue.poll();
			// poll yields null here only for a null element, since size is above 0; the recursion
			// then tries the next element.
			if (this.currentCommand == null) {
				moveQueue();
			} else {
				this.currentCommand.execute();
			}
		}
	}
	
	/**
	 * Drops waiting commands only; a running command keeps currentCommand set until it reports
	 * completion.
	 */
	public void reset() {
		this.loadersQueue.clear();
	}
	
	/**
	 * Removes waiting commands with this key. A command already running is not stopped and will
	 * still call its listener; an unknown or null key removes nothing.
	 */
	public void cancel (final ImageLoaderKey imageLoaderKey) {
		final Iterator<ImageLoaderCommand> queueIterator = this.loadersQueue.iterator();
		while (queueIterator.hasNext()) {
			final ImageLoaderCommand imageLoaderCommand = queueIterator.next();
			if (imageLoaderCommand.checkKey(imageLoaderKey)) {
				queueIterator.remove();
			}
		}
	}
	
	@Override
	public void onCompleted(Command command) {
		// Completions from commands other than the current one are ignored, so a stray report
		// cannot free the slot.
		if (this.currentCommand == command) {
			this.currentCommand = null;
			moveQueue();
		}
	}
	
	/**
	 * For a size mapped to 100 this gives "width=100&height=100", the query of the Graph picture
	 * URL.
	 */
	private static String getFacebookSizeString(final ScreenSize size) {
		final String result;
		
		int facebookSize = (int)ScreenSizeHelper.getFacebookImageSize(size);
		result = "width=" + facebookSize + "&height=" + facebookSize;
		
		return result;
	}
	
	/**
	 * Prefix for cache keys and file names: 100 becomes "100_", so each size of the same user gets
	 * its own entry.
	 */
	private static String getSizeString(final ScreenSize size) {
		final String result;
		
		int facebookSize = (int)ScreenSizeHelper.getFacebookImageSize(size);
		result = String.valueOf(facebookSize) + "_";
		
		return result;
	}
	
	public static String getFacebookURL(final String facebookID, final ScreenSize size) {
		final String result;
		
		final String sizeString = getFacebookSizeString(size);
		// The id is followed by /picture and the width-and-height query from
		// getFacebookSizeString.
		result = "https://graph.facebook.com/" + facebookID + "/picture?" + sizeString;
		
		return result;
	}
	
	public static FileHandle getCacheFileHandle(final String id, final ScreenSize size) {
		final FileHandle result;
		
		String sizeAndFacebookId = getSizeString(size) + id;
		result = getCacheFileHandle(sizeAndFacebookId);
		
		return result;
	}	
	
	public static FileHandle getCacheFileHandle(final String sizeAndFacebookId) {
		final FileHandle result;
		
		final String path = getCacheFilePath(sizeAndFacebookId);
		result = Gdx.files.local(path);
		
		return result;
	}
	
	public static String getCacheFilePath(final String sizeAndFacebookId) {
		final String result;
		
		// Every cache file lives under facebook/ in local storage with an fb_ prefix and a .jpg
		// suffix, whatever the source; "100_" + id gives facebook/fb_100_ followed by the id and
		// .jpg.
		result = "facebook/fb_" + sizeAndFacebookId + ".jpg";
		
		return result;
	}
	
	/**
	 * Gives the same path that getCacheFileHandle(id, size) resolves, as a string.
	 */
	public static String getCacheFilePath(final String facebookId, final ScreenSize size) {
		final String result;
		
		result = getCacheFilePath(getSizeString(size) + facebookId);
		
		return result;
	}
	
}
