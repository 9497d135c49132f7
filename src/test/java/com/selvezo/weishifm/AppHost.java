/*
 * Emulates the device around the app so that Robolectric tests and AppStart can drive it from the
 * launcher. A static initializer starts the StandInServer on a free port and publishes its address
 * as a system property. newProcess wipes the app's static state and sets up storage, permissions
 * and media before each run. start, next and idle keep an activity stack in Android's lifecycle
 * order, deliver started services and pass results back down. waitFor, pass and tap advance the
 * main looper, and texts, row and adapter read what the screens show.
 */
package com.selvezo.weishifm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvezo.weishifm.module.cache.WsCacheManager;
import com.selvezo.weishifm.view.MainActivityGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Host emulation for the tests and the start command: what Android does around the app on a
 * device. Robolectric runs the app's code; this starts the activities and services the app asks
 * for, keeps the activity stack, hands results back, and gives the device a mounted SD card, a
 * network and a media player that knows the length of the stand-in audio.
 */
public final class AppHost {

	/** The stand-in server, one per test JVM, started before any app class loads. */
	static StandInServer server;
	static final int PORT;

	static {
		// Port 0 lets the server take any free port; reading it back fixes PORT, which serverUp
		// later reuses to restart on the same address.
		server = StandInServer.start(0);
		PORT = server.port();
		// Set even when standin is off, so the address then points at a closed port and every
		// request fails to connect.
		System.setProperty("weishifm.server", "127.0.0.1:" + PORT);
		if ("off".equals(System.getProperty("standin"))) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Index 0 is the bottom of the stack and the last element is the top; start pushes and idle
	 * pops finishing activities.
	 */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Keyed by class name, so a second start request for a running service reaches the same
	 * controller and instance.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/**
	 * Counts up for the whole JVM and is not reset by newProcess, so each delivered start gets a
	 * larger id than the one before.
	 */
	private static int startId;
	/** While true the device starts no service yet, as a busy system may keep them waiting. */
	static boolean holdServices;
	/** The app's background tasks (AsyncTask) that wait for holdTasks. */
	private static final List<Runnable> heldTasks = new ArrayList<Runnable>();

	private AppHost() {
	}

	/** The stand-in server's base url, "http://127.0.0.1:<port>". */
	static String base() {
		return "http://127.0.0.1:" + PORT;
	}

	/** Stops the stand-in server: the port then refuses connections. */
	static void serverDown() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Starts the stand-in server again on the same port. */
	static void serverUp() {
		if (server == null) {
			server = StandInServer.start(PORT);
		}
	}

	/**
	 * A new process: the app's process-wide state is gone, no activity or service runs, and the
	 * device has an SD card and a media player for the stand-in audio.
	 */
	static void newProcess() {
		// Clears the host's own bookkeeping first, so no activity, service or held task from the
		// previous run gets driven again.
		stack.clear();
		services.clear();
		holdServices = false;
		heldTasks.clear();
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		// Each pair names a class under the app package and a static field set to null. setStatic
		// throws IllegalStateException when a class or field is renamed, so such a rename makes
		// every test fail here.
		String[][] singletons = {
				{ "utils.Session", "mSession" }, { "module.cache.WsCache", "mWsCacheManager" },
				{ "module.cache.WsCacheManager", "mInstance" }, { "module.sqlite.WsSQLite", "mWsSQLiteManager" },
				{ "module.sqlite.WsSQLiteManager", "mInstance" }, { "module.alarm.TimeAlarm", "mInstance" },
				{ "module.share.weixin.WeixinApi", "mInstance" }, { "module.musicplayer.MusicService", "musicService" },
				{ "module.musicplayer.MusicView", "musicView" }, { "view.MainActivityGroup", "mGroup" },
				{ "utils.UiUtils", "mALiveActivity" }, { "utils.SinaWeibo", "mSinaWeiboInstance" },
				{ "module.share.sinaweibo.Weibo", "mWeiboInstance" } };
		for (String[] s : singletons) {
			setStatic("com.selvezo.weishifm." + s[0], s[1], null);
		}
		setStatic("com.selvezo.weishifm.module.musicplayer.MusicView", "Play_flag", 0);
		setStatic("com.selvezo.weishifm.module.musicplayer.LivePlayer", "Play_flag", 0);
		setStatic("com.selvezo.weishifm.module.musicplayer.AppMusicPlayer", "instance", null);
		// the play list is one object that several classes keep: it is emptied, not replaced
		com.selvezo.weishifm.view.player.playerControl.MusicListUtils playList = com.selvezo.weishifm.view.player.playerControl.MusicListUtils.getInstance();
		playList.clearPlayList();
		ReflectionHelpers.setField(playList, "mCurIndex", 0);
		ReflectionHelpers.setField(playList, "mListSize", 0);
		setStatic("com.selvezo.weishifm.view.set.SetActivity", "mWifiFlag", true);
		setStatic("com.selvezo.weishifm.view.set.SetUserActivity", "mWifiFlag", true);
		// Static fields inside third-party SDK classes also outlive a test and are reset the same
		// way.
		setStatic("cn.jpush.android.api.JPushInterface", "sStopped", false);
		setStatic("com.umeng.fb.FeedbackAgent", "sConversations", 0);
		setStatic("com.umeng.update.UmengUpdateAgent", "sListener", null);
		com.tencent.mm.sdk.openapi.WXAPIFactory.getReceivedRequests().clear();
		// the last process's downloads and requests end before this one starts (a thread of theirs
		// would otherwise reach this process's content provider)
		for (int i = 0; i < 500 && lastProcessWorking(); i++) {
			sleep(20);
		}
		((java.util.Collection<?>) getStatic("com.selvezo.weishifm.module.download.DownloadService", "sRunning")).clear();
		org.robolectric.shadows.ShadowContentResolver.reset();

		// one SD card: public folders lie under the external storage directory, as on a device
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The public directory is the external storage root itself, so public folders and the
		// app's own folders share one card.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// JsonAPI fixes its cache paths when it loads; this process has new folders
		String dir = WsCacheManager.getCacheDir(WsCacheManager.MAIN_SET_JSON);
		// All three paths share one directory; the list path is that directory with no file name
		// appended.
		setStatic("com.selvezo.weishifm.utils.JsonAPI", "mIndexFilePath", dir + "/index.json");
		setStatic("com.selvezo.weishifm.utils.JsonAPI", "mMainFilePath", dir + "/main_set.json");
		setStatic("com.selvezo.weishifm.utils.JsonAPI", "mListFilePath", dir);
		shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// Registered last; every data source the app's players set is resolved through mediaInfo.
		ShadowMediaPlayer.setMediaInfoProvider(AppHost::mediaInfo);
	}

	/**
	 * What the device's media player finds at a source: stand-in audio (8000 Hz, 8 bit, mono,
	 * 44-byte header) of its length, local or on the stand-in server; a source it cannot read
	 * fails as soon as it plays.
	 */
	private static ShadowMediaPlayer.MediaInfo mediaInfo(org.robolectric.shadows.util.DataSource dataSource) {
		// Reads DataSource's private field, which holds the URL or file path the app passed to the
		// player.
		String source = ReflectionHelpers.getField(dataSource, "dataSource");
		long bytes;
		// For http sources a HEAD request gives the length without downloading the body; a non-200
		// reply or any exception yields -1.
		if (source.startsWith("http")) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
				conn.setRequestMethod("HEAD");
				bytes = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLengthLong() : -1;
				conn.disconnect();
			} catch (Exception e) {
				bytes = -1;
			}
		} else {
			// File.length returns 0 for a missing file, so a missing file takes the failing branch
			// below.
			bytes = new File(source).length();
		}
		// 44 bytes or fewer means no samples: the player reports 600000 ms and schedules
		// MEDIA_ERROR_IO at 1 ms, so playback starts and then fails almost at once.
		if (bytes <= 44) {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
			info.scheduleErrorAtOffset(1, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN,
					android.media.MediaPlayer.MEDIA_ERROR_IO);
			return info;
		}
		// 8000 one-byte samples per second is 8 bytes per millisecond, so a file of 8044 bytes
		// gives (8044 − 44) / 8 = 1000 ms.
		return new ShadowMediaPlayer.MediaInfo((int) ((bytes - 44) / 8), 0);
	}

	/**
	 * getDeclaredField finds only fields declared in that exact class, not inherited ones; any
	 * reflective failure becomes IllegalStateException naming class.field.
	 */
	private static Object getStatic(String className, String field) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className + "." + field, e);
		}
	}

	/**
	 * setAccessible lets private statics be written; primitive fields take boxed values such as 0
	 * or true.
	 */
	private static void setStatic(String className, String field, Object value) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(className + "." + field, e);
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Connects the device to Wi-Fi (true) or to mobile data only (false). */
	static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// Only the TYPE_WIFI entry is replaced; other network types keep whatever the connectivity
		// shadow already holds.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Runs the app's background tasks held so far, in order and one at a time as AsyncTask runs
	 * them; while hold is true, later ones wait for the next call, as on a busy device.
	 */
	static void holdTasks(boolean hold) {
		// The override is changed before the held tasks are drained: with hold true, later
		// AsyncTask submissions append to heldTasks; null restores the default executor.
		ShadowPausedAsyncTask.overrideExecutor(hold ? heldTasks::add : null);
		for (Runnable task : heldTasks) {
			AsyncTask.SERIAL_EXECUTOR.execute(task);
		}
		// Cleared after draining, so each held task is handed over exactly once.
		heldTasks.clear();
	}

	/** Starts an activity as the launcher or another app would, on top of the current one. */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// The order follows Android's: the old top is paused before the new activity is set up,
		// and stopped only after the new one has resumed.
		Activity below = top();
		if (below != null) {
			stackTop().pause();
		}
		// setup drives create, start, postCreate, resume and makes the window visible.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		stack.add(controller);
		if (below != null) {
			stack.get(stack.size() - 2).stop();
		}
		// Lets services or finish calls that the new activity requested during setup take effect
		// before the caller sees it.
		idle();
		return controller.get();
	}

	/** Starts the activity the app asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	static Activity next() {
		// getNextStartedActivity removes the intent from the queue, so each call consumes one
		// request; callers that only wait use peekNextStartedActivity.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("the app started no activity");
		}
		try {
			return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns null on an empty stack; closeAll relies on this to stop.
	 */
	static Activity top() {
		return stack.isEmpty() ? null : stackTop().get();
	}

	private static ActivityController<? extends Activity> stackTop() {
		return stack.get(stack.size() - 1);
	}

	/**
	 * Runs what is due on the main thread, delivers started services, and takes finished
	 * activities off the stack (handing a result to the one below, which comes back to front).
	 */
	static void idle() {
		// At most 20 rounds. Each round runs due main-thread tasks, which may start services or
		// finish activities, and the loop ends at the first round in which nothing was delivered
		// and nothing was removed.
		for (int round = 0; round < 20; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = deliverServices();
			// A while loop, so a chain of activities that all finished is unwound in one round,
			// top first.
			while (!stack.isEmpty() && stackTop().get().isFinishing()) {
				ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
				// The finished activity is paused first, then the one below receives the result
				// and is restarted and resumed, and only then is the finished one stopped and
				// destroyed.
				done.pause();
				if (!stack.isEmpty()) {
					Activity below = stackTop().get();
					try {
						shadowOf(below).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
								shadowOf(done.get()).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started without startActivityForResult
					}
					stackTop().restart().resume();
				}
				done.stop().destroy();
				changed = true;
			}
			if (!changed) {
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static boolean deliverServices() {
		boolean delivered = false;
		// Held intents stay queued in the shadow application and are delivered on the first idle
		// after holdServices turns false.
		if (holdServices) {
			return false;
		}
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			try {
				if (controller == null) {
					// Created once per class; later intents for it only run startCommand on the
					// existing instance.
					controller = Robolectric.buildService((Class<Service>) Class.forName(name), intent).create();
					services.put(name, controller);
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			// Flags are 0; the first delivery in a JVM gets startId 1.
			controller.withIntent(intent).startCommand(0, ++startId);
			delivered = true;
		}
		return delivered;
	}

	/**
	 * Starts the app from its launcher, taps the welcome screen's start button on a first start,
	 * and returns the tab host once the app opens it.
	 */
	static MainActivityGroup startApp() {
		Activity start = start(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// The view is looked up by id; when the layout lacks it, the tap is skipped and the app is
		// expected to move on by itself.
		View welcome = start.findViewById(R.id.start_lancher);
		if (welcome != null) {
			tap(welcome);
		}
		// Peeks rather than takes, so the intent stays queued for next().
		waitFor("the tab host", () -> shadowOf(app()).peekNextStartedActivity() != null);
		// Throws ClassCastException when the app's next activity is not the tab host.
		return (MainActivityGroup) next();
	}

	/** Opens a tab of the tab host and returns its screen. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(MainActivityGroup group, int radioId) {
		((RadioGroup) group.findViewById(R.id.activity_group_radioGroup)).check(radioId);
		// Checking the radio button only triggers the tab host's change listener; idle lets the
		// resulting tab activity start.
		idle();
		// The cast is unchecked; a wrong T surfaces as ClassCastException at the caller's
		// assignment.
		return (T) group.getLocalActivityManager().getCurrentActivity();
	}

	/** The Classify tab's list of 文艺/有声故事 (23 programmes, p07 first), once it shows. */
	static android.widget.ListView stories(MainActivityGroup group) {
		com.selvezo.weishifm.view.classify.ClassifyActivity classify = tab(group, R.id.radio_item_classify);
		android.widget.ListView list = (android.widget.ListView) classify.findViewById(R.id.cla_listview);
		waitFor("the first list", () -> list.getVisibility() == View.VISIBLE);
		((android.widget.GridView) classify.findViewById(R.id.cla_fir_title_grid)).performItemClick(null, 1, 1);
		waitFor("有声故事", () -> adapter(list).getCount() == 10 && list.getVisibility() == View.VISIBLE);
		return list;
	}

	/** My, opened from the Settings tab's "my space". */
	static com.selvezo.weishifm.view.my.MyActivity my(MainActivityGroup group) {
		// The Settings tab's space button asks for a new activity, which next() then starts.
		tap(tab(group, R.id.radio_item_set), R.id.set_user_space_bt);
		return (com.selvezo.weishifm.view.my.MyActivity) next();
	}

	/** The user backs out of every screen. */
	static void closeAll() {
		while (top() != null) {
			// Each finish is followed by idle, which pops the activity and resumes the one below,
			// until the stack is empty.
			top().finish();
			idle();
		}
	}

	/** Measures and lays out a view tree at the screen's size, as a frame would. */
	static void layout(View view) {
		android.util.DisplayMetrics dm = app().getResources().getDisplayMetrics();
		// EXACTLY on both axes gives the tree the display's pixel size, e.g. 720 × 1280 under
		// AppStart's 360×640 dp xhdpi configuration.
		view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, dm.widthPixels, dm.heightPixels);
	}

	/** A running service of the app, or null. */
	@SuppressWarnings("unchecked")
	static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls.getName());
		return controller == null ? null : (T) controller.get();
	}

	/** Waits (running the main thread) until the condition holds; fails after 20 s. */
	static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is wall-clock time, because background threads run in real time; the device
		// clock moves only through pass.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// The 20 ms sleep between polls gives background threads time to post their results to
			// the main thread.
			sleep(20);
		}
	}

	private static boolean lastProcessWorking() {
		// Any thread other than the caller that has a frame from the download package or from
		// net.tsz.afinal counts as still working.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (thread.getKey() != Thread.currentThread() && (frame.getClassName().startsWith("com.selvezo.weishifm.module.download")
						|| frame.getClassName().startsWith("net.tsz.afinal"))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets time pass on the device's clock, running what falls due. */
	static void pass(long ms) {
		// idleFor advances the main looper's clock and runs the tasks that fall due in that span;
		// idle then delivers services and unwinds finished activities.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
		idle();
	}

	/** The list's own adapter (XListView wraps it with its header and footer). */
	static android.widget.BaseAdapter adapter(android.widget.ListView list) {
		android.widget.ListAdapter adapter = list.getAdapter();
		// Unwrapping means getCount excludes the header and footer rows.
		if (adapter instanceof android.widget.HeaderViewListAdapter) {
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return (android.widget.BaseAdapter) adapter;
	}

	/** The row the list shows for an item of its adapter. */
	static View row(android.widget.AdapterView<?> list, int position) {
		android.widget.Adapter adapter = list instanceof android.widget.ListView ? adapter((android.widget.ListView) list) : list.getAdapter();
		// A null convertView makes the adapter build a new row on each call; it is not the row on
		// screen, but taps on it run the listeners the adapter sets.
		return adapter.getView(position, null, list);
	}

	/** Taps a view. */
	static void tap(View view) {
		// performClick returns false when no click listener is set, which turns a silent miss into
		// a test failure.
		if (!view.performClick()) {
			throw new AssertionError("nothing handles a tap on " + view);
		}
		idle();
	}

	static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** The texts a view tree shows, in screen order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Both INVISIBLE and GONE views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views with empty text are left out, and multi-line text stays a single entry.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Whether the visible view tree shows this text. */
	static boolean shows(View view, String text) {
		for (String t : texts(view)) {
			// A substring match, so a short text is found inside any longer entry that contains
			// it.
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}

}
