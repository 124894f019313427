/*
 * Plays a sprite-sheet animation on a transparent SurfaceView kept above other content. A JSON
 * description parsed with Gson gives the grid size, frame count, fps, a snapshot frame and
 * per-frame repeat counts. buildFrameSequence expands it into a flat list of grid cells, and a
 * background AnimationThread maps elapsed time to a position in that list, updating sourceRect and
 * requesting a redraw when the cell changes. draw copies that cell into destRect, which
 * onSizeChanged fits to the view while keeping the cell's aspect ratio. Listeners hear about start
 * and stop on the UI thread.
 */
package br.com.zenlato.smartTruco.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import br.com.zenlato.smartTruco.R;
import br.com.zenlato.smartTruco.model.AnimationDescription;
import br.com.zenlato.smartTruco.model.AnimationDescription.Frame;
import br.com.zenlato.smartTruco.util.DrawableUtils;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SpriteView extends SurfaceView {
	private AnimationThread animationThread;
	private Bitmap spriteSheet;
	private int currentFrame;
	private AnimationDescription description;
	private int imageResId;
	private int descriptionResId;
	private float speed = 1.0f;
	private Rect sourceRect = new Rect();
	private Rect destRect = new Rect();
	/**
	 * Grid cell indices in play order, with a cell repeated once per its repeat count;
	 * snapshotIndex is a position in this array, not a cell index.
	 */
	private Integer frameSequence[];
	/**
	 * Last cell whose source rect was computed; startAnimation resets it to -1 so the first tick
	 * always redraws.
	 */
	private int lastFrame;
	private boolean loopEnabled;
	private int snapshotIndex;
	private long frameIntervalMillis;
	private long startTimeMillis;
	/**
	 * Copy-on-write so listeners can be added or removed while a notification loop iterates.
	 */
	private Set<AnimationListener> listeners = new CopyOnWriteArraySet<>();
	private int frameWidth;
	private int frameHeight;
	/**
	 * While true, setLayoutParams skips recording width and height; updateLayoutSize sets it
	 * around its own call so computed pixel sizes do not replace the original WRAP_CONTENT
	 * requests.
	 */
	private boolean manualParams;
	private int layoutWidthParam;
	private int layoutHeightParam;

	public SpriteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Order matters: the attributes supply the resource ids that loadResources needs, and
	 * updateSourceRect needs the frame size that loadResources computes.
	 */
	public SpriteView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
		loadResources();
		updateSourceRect();
		setWillNotDraw(false);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	/**
	 * Called from the animation thread. Rounding example with a 50 ms interval: 74 ms elapsed
	 * gives (74+25)/50 = 1, and 76 ms gives 2. Past the end, the index wraps when looping;
	 * otherwise it parks on the snapshot and stops. A zero interval counts as already past the
	 * end.
	 */
	private void advanceFrame() {
		if (isRunning()) {
			long currTime = SystemClock.elapsedRealtime();
			long totalTime = currTime - startTimeMillis;
			// rounds elapsed time to the nearest frame
			int index = frameIntervalMillis > 0 ? (int) ((totalTime + (frameIntervalMillis / 2)) / frameIntervalMillis) : frameSequence.length;
			if (index >= frameSequence.length) {
				if (loopEnabled) {
					index = index % frameSequence.length;
				} else {
					index = snapshotIndex;
					stopAnimation();
				}
			}
			currentFrame = frameSequence[index];
		} else {
			currentFrame = frameSequence[snapshotIndex];
		}
		// Only a cell change recomputes and redraws; postInvalidate is used because this runs off
		// the UI thread.
		if (currentFrame != lastFrame) {
			lastFrame = currentFrame;
			updateSourceRect();
			postInvalidate();
		}
	}

	/**
	 * Frames are sorted by id and consumed from the head while cells 0..N-1 are walked in order.
	 * Example: 3 frames with frame 1 repeat 3 gives [0,1,1,1,2]; a snapshot of 1 then sets
	 * snapshotIndex to 3, the last copy. A repeat of 1 or less adds no extra copies.
	 */
	private void buildFrameSequence() {
		List<Frame> frames = description.getFrames();
		if (frames == null) frames = new ArrayList<>();
		Collections.sort(frames, new Comparator<Frame>() {
			public int compare(Frame a, Frame b) {
				return a.getId() - b.getId();
			}
		});
		List<Integer> frameSequenceList = new ArrayList<>();
		for (int i = 0; i < description.getNumberOfFrames(); ++i) {
			frameSequenceList.add(i);
			if (frames.size() > 0 && frames.get(0).getId() == i) {
				Frame frame = frames.remove(0);
				for (int j = 1; j < frame.getRepeat(); ++j) {
					frameSequenceList.add(i);
				}
			}
			if (i == description.getSnapshot()) {
				snapshotIndex = frameSequenceList.size() - 1;
			}
		}
		frameSequence = frameSequenceList.toArray(new Integer[frameSequenceList.size()]);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawBitmap(spriteSheet, sourceRect, destRect, null);
	}

	public void addListener(AnimationListener listener) {
		listeners.add(listener);
	}

	public boolean isRunning() {
		return animationThread != null && animationThread.isLooping();
	}

	private boolean isOnMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	private void loadDescription() {
		InputStream inputStream = getResources().openRawResource(descriptionResId);
		Reader reader = new InputStreamReader(inputStream);
		description = new Gson().fromJson(reader, AnimationDescription.class);
	}

	private void loadResources() {
		loadDescription();
		buildFrameSequence();
		updateFrameInterval();
		spriteSheet = ((BitmapDrawable) DrawableUtils.getDrawable(getResources(), imageResId)).getBitmap();
		// Cell size is the sheet size divided by the grid, using integer division.
		frameWidth = spriteSheet.getWidth() / description.getColumns();
		frameHeight = spriteSheet.getHeight() / description.getRows();
		currentFrame = frameSequence[snapshotIndex];
	}

	/**
	 * Ticks every frameIntervalMillis. Each tick runs inside a lock on the thread object, and
	 * stopLoop takes the same lock, so stopping waits for an in-progress tick; the flag is checked
	 * again inside the lock.
	 */
	private class AnimationThread extends Thread {
		private boolean looping = true;

		void stopLoop() {
			synchronized (this) {
				looping = false;
			}
		}

		boolean isLooping() {
			return looping;
		}

		public void run() {
			while (looping) {
				synchronized (this) {
					if (looping) {
						advanceFrame();
					}
				}
				try {
					Thread.sleep(frameIntervalMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Marshalled through runOnUiThread because startAnimation may be called from any thread.
	 */
	private void notifyStarted() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (AnimationListener listener : listeners) {
					listener.onStart();
				}
			}
		});
	}

	private void notifyStopped() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (AnimationListener listener : listeners) {
					listener.onStop();
				}
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		if (xNew != xOld || yNew != yOld) {
			// Letterboxes the cell. Example: a 100x50 cell (ratio 2) in a 300x300 view (ratio 1)
			// gives height 150, offsetY 75, so destRect is (0,75,300,225).
			float spriteRatio = (float) frameWidth / frameHeight;
			float surfaceRatio = (float) getWidth() / getHeight();
			if (spriteRatio > surfaceRatio) {
				int height = (int) (xNew / spriteRatio);
				int offsetY = (yNew - height) / 2;
				destRect = new Rect(0, offsetY, xNew, height + offsetY);
			} else {
				int width = (int) (yNew * spriteRatio);
				int offsetX = (xNew - width) / 2;
				destRect = new Rect(offsetX, 0, width + offsetX, yNew);
			}
			updateLayoutSize();
		}
	}

	public void startAnimation() {
		stopAnimation();
		// -1 never equals a cell index, so the first advanceFrame always updates the rect and
		// redraws.
		lastFrame = -1;
		currentFrame = 0;
		startTimeMillis = SystemClock.elapsedRealtime();
		animationThread = new AnimationThread();
		animationThread.start();
		notifyStarted();
	}

	public void stopAnimation() {
		// Returns early when not running, so listeners get onStop at most once per run.
		if (!isRunning()) return;
		if (animationThread != null) {
			animationThread.stopLoop();
			animationThread = null;
		}
		notifyStopped();
	}

	/**
	 * Runs inline on the main thread; otherwise it posts to this view's queue.
	 */
	private void runOnUiThread(final Runnable runnable) {
		if (isOnMainThread()) {
			runnable.run();
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					runnable.run();
				}
			});
		}
	}

	public void setDescription(AnimationDescription description) {
		this.description = description;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Only records sizes requested by outside callers; updateLayoutSize's own calls are
		// skipped.
		if (!manualParams) {
			layoutWidthParam = params.width;
			layoutHeightParam = params.height;
		}
	}

	public void setLoopEnabled(boolean enabled) {
		loopEnabled = enabled;
	}

	public void removeListener(AnimationListener listener) {
		listeners.remove(listener);
	}

	public void setSettingParamsManually(boolean manualParams) {
		this.manualParams = manualParams;
	}

	public void setSpeed(float speed) {
		if (speed <= 0) {
			throw new RuntimeException("SpriteView.setSpeed() argument must be greater than 0");
		} else {
			this.speed = speed;
			updateFrameInterval();
		}
	}

	private void updateFrameInterval() {
		// Speed divides the interval: fps 20 at speed 2 gives 1000/20/2 = 25 ms per frame.
		frameIntervalMillis = (long) (1000 / description.getFps() / speed);
	}

	/**
	 * Swapping sprites reloads everything and restarts playback at once; the layout update is sent
	 * to the UI thread because it touches layout params.
	 */
	public void setSprite(int imageResId, int descriptionResId) {
		this.imageResId = imageResId;
		this.descriptionResId = descriptionResId;
		stopAnimation();
		loadResources();
		startAnimation();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateLayoutSize();
			}
		});
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpriteView);
		imageResId = a.getResourceId(R.styleable.SpriteView_spriteImage, 0);
		descriptionResId = a.getResourceId(R.styleable.SpriteView_spriteDescription, 0);
		a.recycle();
	}

	private void updateLayoutSize() {
		float spriteRatio = (float) frameWidth / frameHeight;
		ViewGroup.LayoutParams params = getLayoutParams();
		// Both sides WRAP_CONTENT gives the cell's native pixel size; one side WRAP_CONTENT
		// derives it from the other side's current size through the aspect ratio; with neither,
		// nothing changes.
		if (layoutWidthParam == ViewGroup.LayoutParams.WRAP_CONTENT && layoutHeightParam == ViewGroup.LayoutParams.WRAP_CONTENT) {
			params.width = spriteSheet.getWidth() / description.getColumns();
			params.height = spriteSheet.getHeight() / description.getRows();
		} else if (layoutWidthParam == ViewGroup.LayoutParams.WRAP_CONTENT) {
			params.width = (int) (getHeight() * spriteRatio);
		} else if (layoutHeightParam == ViewGroup.LayoutParams.WRAP_CONTENT) {
			params.height = (int) (getWidth() / spriteRatio);
		} else {
			return;
		}
		manualParams = true;
		setLayoutParams(params);
		manualParams = false;
	}

	private void updateSourceRect() {
		int numCols = description.getColumns();
		// Row-major lookup: with 4 columns, cell 6 is column 2, row 1.
		sourceRect.left = (currentFrame % numCols) * frameWidth;
		sourceRect.right = sourceRect.left + frameWidth;
		sourceRect.top = (currentFrame / numCols) * frameHeight;
		sourceRect.bottom = sourceRect.top + frameHeight;
	}

	public interface AnimationListener {
		void onStart();

		void onStop();
	}

}
