/*
 * Drives UMTSManagerActivity under Robolectric against two folders: DATA, where the activity
 * writes its scripts and config, and PHONE, taken from the UMTS_PHONE variable, which holds the
 * dmesg and iproute text the activity reads and the su.log where its root commands are expected to
 * appear. clean() empties both before each test. poll() writes the inputs, starts the activity and
 * idles the looper, and the screen and files are then checked. Commands sent through su finish
 * after the click returns, so suGets polls su.log instead of reading it once. Settings move
 * through the same SharedPreferences file the activity uses.
 */
package umts.manager.jk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UMTSManagerActivityTest {
	static final File DATA = new File("/data/data/umts.manager.jk");
	/**
	 * System.getenv returns null when UMTS_PHONE is unset, and new File(null) throws
	 * NullPointerException, so the whole class fails to load without it.
	 */
	static final File PHONE = new File(System.getenv("UMTS_PHONE"));
	/**
	 * Two dmesg lines announcing a new device with ids 12d1/1446, the case listedStickIsSwitched
	 * expects to produce a modeswitch.conf.
	 */
	static final String STICK = "usb 1-1: New USB device found, idVendor=12d1, idProduct=1446\n"
			+ "usb 1-1: Product: HUAWEI Mobile\n";

	@Before
	public void clean() {
		for (File dir : new File[] {DATA, PHONE}) {
			// mkdirs comes first because listFiles returns null for a missing folder; only plain
			// files are removed, and a non-empty subfolder would survive.
			dir.mkdirs();
			for (File f : dir.listFiles()) f.delete();
		}
	}

	UMTSManagerActivity start() {
		return Robolectric.buildActivity(UMTSManagerActivity.class).setup().get();
	}

	/**
	 * The inputs must be on disk before start(), because the activity reads them while it polls;
	 * two simulated seconds of looper time let that polling run.
	 */
	UMTSManagerActivity poll(String dmesg, String iproute) throws Exception {
		Files.writeString(new File(PHONE, "dmesg").toPath(), dmesg);
		Files.writeString(new File(PHONE, "iproute").toPath(), iproute);
		UMTSManagerActivity activity = start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return activity;
	}

	static String text(UMTSManagerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String read(File dir, String name) throws Exception {
		return Files.readString(new File(dir, name).toPath());
	}

	/** The su stand-in answers after the click returns: waits up to 10 s for its line. */
	static void suGets(String line) throws Exception {
		File log = new File(PHONE, "su.log");
		// Checks exists() before reading because Files.readString throws on a missing file; the
		// assertion reads again, so a su.log that never appears fails with an exception, not with
		// the expected line as message.
		for (int i = 0; i < 100 && !(log.exists() && read(PHONE, "su.log").contains(line)); i++) Thread.sleep(100);
		assertTrue(line, read(PHONE, "su.log").contains(line));
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	SharedPreferences prefs() {
		// Tests seed values here before start() so the activity loads them, and read them after
		// clicks to see what was saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences(UMTSManagerActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	UMTSManagerActivity wifiOff() {
		UMTSManagerActivity activity = start();
		((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		return activity;
	}

	@Test
	public void savedSettingsShowOnStartAndPinOnlyWhenSaved() {
		// DEVICE 2 is the spinner index, and it selects /dev/ttyUSB2.
		prefs().edit().putString("APN", "internet.t-mobile").putString("DNS", "9.9.9.9")
				.putString("USER", "tm").putString("PASS", "geheim").putInt("DEVICE", 2)
				.putString("PIN", "4711").putBoolean("SAVEPIN", true).commit();
		UMTSManagerActivity activity = start();
		assertEquals("internet.t-mobile", text(activity, R.id.name_field));
		assertEquals("9.9.9.9", text(activity, R.id.dns));
		assertEquals("tm", text(activity, R.id.benutzer));
		assertEquals("geheim", text(activity, R.id.passwort));
		assertEquals("/dev/ttyUSB2", ((Spinner) activity.findViewById(R.id.device)).getSelectedItem());
		assertEquals("4711", text(activity, R.id.pin));
		assertTrue(((CheckBox) activity.findViewById(R.id.checkSavePin)).isChecked());

		// The stored PIN "4711" stays in prefs, but with SAVEPIN false a fresh activity leaves the
		// PIN field empty.
		prefs().edit().putBoolean("SAVEPIN", false).commit();
		assertEquals("", text(start(), R.id.pin));
	}

	@Test
	public void startInstallsUsbModeswitch() throws Exception {
		start();
		// Files.mismatch returns -1 only when both files are byte-identical, so the host must
		// provide /usr/sbin/usb_modeswitch.
		assertEquals(-1, Files.mismatch(new File(DATA, "usb_modeswitch").toPath(),
				new File("/usr/sbin/usb_modeswitch").toPath()));
		suGets("/system/bin/chmod 755 /data/data/umts.manager.jk/usb_modeswitch");
	}

	@Test
	public void listedStickIsSwitched() throws Exception {
		// The disconnect lines come before STICK, so the latest event is the new device; the log
		// shows that line without its "usb 1-1: " prefix.
		UMTSManagerActivity activity = poll("usb 1-1: USB disconnect, device number 2\n"
				+ "option1 ttyUSB0: GSM modem (1-port) converter now disconnected from ttyUSB0\n" + STICK, "");
		assertTrue(text(activity, R.id.textLog).startsWith("New USB device found, idVendor=12d1, idProduct=1446\n"));
		assertEquals("# SCript fuer die App UMTS Manager von dev_user > Modeswitch\n##### \n"
				+ "DefaultVendor=0x12d1\nDefaultProduct=0x1446\nTargetVendor=0x12d1\n"
				+ "TargetProductList=\"1001,1404,1406,140b,140c,1412,1417,141b,1429,1432,1433,1436,14ac,1506,150c,1511\"\n"
				+ "HuaweiNewMode=1\n\n", read(DATA, "modeswitch.conf"));
		suGets("/data/data/umts.manager.jk/usb_modeswitch -c /data/data/umts.manager.jk/modeswitch.conf");
	}

	@Test
	public void closedScreenOrDisconnectedOrUnknownStickIsNotSwitched() throws Exception {
		// This first activity is destroyed before the looper runs, so nothing may be written for
		// it; the next poll then checks a stick that is followed by a disconnect.
		Files.writeString(new File(PHONE, "dmesg").toPath(), STICK);
		Robolectric.buildActivity(UMTSManagerActivity.class).setup().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		UMTSManagerActivity activity = poll(STICK
				+ "option1 ttyUSB0: GSM modem (1-port) converter now disconnected from ttyUSB0\n", "");
		assertEquals("Kein UMTS-Stick gefunden\n", text(activity, R.id.textLog));

		// Unknown ids are still reported in the log, but no modeswitch.conf is written.
		activity = poll("usb 1-1: New USB device found, idVendor=abcd, idProduct=1234\n"
				+ "usb 1-1: Product: Unbekannt\n", "");
		assertEquals("New USB device found, idVendor=abcd, idProduct=1234\n", text(activity, R.id.textLog));
		assertFalse(new File(DATA, "modeswitch.conf").exists());
	}

	@Test
	public void pppRouteShowsConnected() throws Exception {
		// A route on ppp0 gives a "Verbunden: ppp0" header followed by the route line.
		UMTSManagerActivity activity = poll("", "10.64.64.64 dev ppp0  proto kernel  scope link  src 10.11.12.13\n");
		assertTrue(text(activity, R.id.ipLog).startsWith("Verbunden: ppp0\n"));
		assertTrue(text(activity, R.id.ipLog).endsWith("proto kernel  scope link  src 10.11.12.13\n"));
	}

	@Test
	public void routesWithoutPppOrNoneShowWifiOrOffline() throws Exception {
		String routes = "192.168.1.0/24 dev wlan0  proto kernel  scope link  src 192.168.1.5\n";
		// Routes without ppp are echoed after "WIFI on !\n ", while no routes at all give the
		// offline text with no trailing newline.
		assertEquals("WIFI on !\n " + routes, text(poll("", routes), R.id.ipLog));
		assertEquals("Offline: keine Verbindung", text(poll("", ""), R.id.ipLog));
	}

	@Test
	public void pinOkWritesScriptsStartsPppAndSaves() throws Exception {
		UMTSManagerActivity activity = start();
		((EditText) activity.findViewById(R.id.pin)).setText("1234");
		((CheckBox) activity.findViewById(R.id.checkSavePin)).setChecked(true);
		activity.findViewById(R.id.PinOk).performClick();
		// The chatscript carries the PIN check, so "1234" appears in the AT+CPIN line.
		assertTrue(read(DATA, "chatscript").contains("OK AT+CPIN?\n'READY-AT+CPIN=1234-' ''\n"));
		assertTrue(read(DATA, "ppp.sh").startsWith("#!/system/bin/sh\n"));
		suGets("/system/bin/sh /data/data/umts.manager.jk/ppp.sh & ");
		assertEquals("1234", prefs().getString("PIN", null));
		assertTrue(prefs().getBoolean("SAVEPIN", false));
	}

	@Test
	public void pinOfWrongLengthOrUnsavedIsRefusedOrNotKept() throws Exception {
		UMTSManagerActivity activity = start();
		((EditText) activity.findViewById(R.id.pin)).setText("123");
		activity.findViewById(R.id.PinOk).performClick();
		assertEquals("Die PIN muss 4 Ziffern haben.", dialog());
		assertFalse(new File(DATA, "chatscript").exists());
		assertFalse(new File(DATA, "ppp.sh").exists());

		// With the box unchecked, the click overwrites the stored "9999" with "" yet still starts
		// ppp.sh.
		prefs().edit().putString("PIN", "9999").commit();
		((EditText) activity.findViewById(R.id.pin)).setText("1234");
		activity.findViewById(R.id.PinOk).performClick();
		assertEquals("", prefs().getString("PIN", null));
		suGets("ppp.sh & ");
	}

	@Test
	public void connectWritesScriptsShowsGreetingAndDials() throws Exception {
		UMTSManagerActivity activity = wifiOff();
		((Spinner) activity.findViewById(R.id.device)).setSelection(1);
		((EditText) activity.findViewById(R.id.passwort)).setText("pa'ss");
		activity.findViewById(R.id.connect).performClick();
		// With no saved settings the fields keep their defaults, so the greeting, the cgdcont line
		// and the user name come from them.
		assertEquals("Verbinde mit web.vodafone.de …", text(activity, R.id.greeting_field));
		assertTrue(read(DATA, "chatscript").contains("'OK' 'AT+cgdcont=1,\"IP\",\"web.vodafone.de\"'\n'OK' 'ATDT*99#'\n"));
		assertEquals("#!/system/bin/sh\n# Script für die app UMTS Manager von dev_user\n"
				+ "/system/bin/pppd /dev/ttyUSB1 460800 logfile /sdcard/ppp.log debug defaultroute usepeerdns "
				+ "user 'user' password 'pa'\\''ss' connect \"/system/bin/chat -f /data/data/umts.manager.jk/chatscript\" &\n",
				read(DATA, "ppp.sh"));
		// One su block runs ppp.sh in the background, sets net.dns1 to the DNS field and exits.
		suGets("/system/bin/sh /data/data/umts.manager.jk/ppp.sh & \nsetprop net.dns1 '8.8.8.8'\nexit\n");
		assertEquals("pa'ss", prefs().getString("PASS", null));
		assertEquals(1, prefs().getInt("DEVICE", 0));
	}

	@Test
	public void connectRefusedWithWifiOnOrEmptyApn() throws Exception {
		UMTSManagerActivity activity = start();
		// Wi-Fi starts enabled here, and the refusal comes before anything is saved, so APN stays
		// absent from prefs.
		activity.findViewById(R.id.connect).performClick();
		assertEquals("Bitte zuerst WLAN ausschalten.", dialog());
		assertFalse(new File(DATA, "chatscript").exists());
		assertFalse(prefs().contains("APN"));

		activity = wifiOff();
		((EditText) activity.findViewById(R.id.name_field)).setText("");
		activity.findViewById(R.id.connect).performClick();
		assertEquals("Bitte APN und DNS-Server eingeben.", dialog());
		assertFalse(new File(DATA, "chatscript").exists());
	}

	@Test
	public void disconnectKillsPppd() throws Exception {
		start().findViewById(R.id.disconnect).performClick();
		// The disconnect button ends pppd through a background killall sent via su.
		suGets("/system/xbin/killall pppd & ");
	}
}
