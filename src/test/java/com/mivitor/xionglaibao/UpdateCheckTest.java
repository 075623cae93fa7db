/*
 * Robolectric tests of the update check the app runs at launch, with StandInServer serving
 * update.json and an APK. They cover the offer dialog with its later and forced choices, the
 * download, the signature check against the installed app, and failures from a silent or malformed
 * server. For the signature check, apk() signs a small zip with JarSigner and a key from a PKCS12
 * store, and signers() reads its v1 certificates the way JarFile verifies them. update() hands
 * these certificates to the shadow package manager, both as the installed package and as the
 * downloaded archive, before the offer is served.
 */
package com.mivitor.xionglaibao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

import server.StandInServer;

public class UpdateCheckTest extends AppTestBase {

    /**
     * Serves an update.json offering versionCode with versionName 2.0; the tests look for the
     * download at app_update_2.0.apk, which matches that name.
     */
    private static void offer(int versionCode, boolean force) throws Exception {
        serve("update.json", ("{\"versionCode\":" + versionCode + ",\"versionName\":\"2.0\",\"releaseNotes\":\"修复问题\","
                + "\"downloadUrl\":\"https://updates.example/app.apk\",\"forceUpdate\":" + force + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Launches, then waits until the latest alert dialog is showing and holds btn_update, which
     * tells the update offer apart from any other dialog.
     */
    private MainActivity offered() {
        MainActivity activity = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_update) != null);
        return activity;
    }

    /** An APK of this app, signed by signer's key, or unsigned when signer is null. */
    private byte[] apk(String signer) throws Exception {
        // The zip holds one entry named AndroidManifest.xml whose bytes are only the package name;
        // that is enough for JarSigner and for signers(), neither of which parses it.
        File unsigned = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(unsigned.toPath()))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(app.getPackageName().getBytes(StandardCharsets.UTF_8));
        }
        if (signer == null) {
            return Files.readAllBytes(unsigned.toPath());
        }
        // One password opens both the store and its entries; the tests use the aliases app and
        // other.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/apk-signers.p12")) {
            keys.load(in, password);
        }
        JarSigner jarSigner = new JarSigner.Builder((KeyStore.PrivateKeyEntry)
                keys.getEntry(signer, new KeyStore.PasswordProtection(password))).build();
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        try (ZipFile zip = new ZipFile(unsigned)) {
            jarSigner.sign(zip, signed);
        }
        return signed.toByteArray();
    }

    /** The v1 signers of an APK, as the package manager reads them. */
    private static Signature[] signers(File apk) throws Exception {
        try (JarFile jar = new JarFile(apk)) {
            Certificate[] certificates = null;
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                // JarFile reports an entry's certificates only after its content has been read to
                // the end, so each entry is read in full first.
                jar.getInputStream(entry).readAllBytes();
                // META-INF files carry the signature and are not signed themselves, so the
                // certificates come from the last other entry; in an unsigned zip they stay null.
                if (!entry.getName().startsWith("META-INF/")) {
                    certificates = entry.getCertificates();
                }
            }
            if (certificates == null) {
                return null;
            }
            Signature[] signatures = new Signature[certificates.length];
            for (int i = 0; i < certificates.length; i++) {
                // Each certificate becomes one Signature built from its encoded bytes.
                signatures[i] = new Signature(certificates[i].getEncoded());
            }
            return signatures;
        }
    }

    /** Serves an APK, plays the package manager for it, and runs an accepted update until it ends. */
    private MainActivity update(String signer) throws Exception {
        // The installed package takes the signers of installed.apk, read back from SERVED, so each
        // test must serve that file before calling this.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                signers(new File(SERVED, "installed.apk"));
        serve("app.apk", apk(signer));
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signers(new File(SERVED, "app.apk"));
        File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Registered under the path the download is expected to land at, so the app's archive
        // lookup finds the served APK's signers.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(
                new File(downloads, "app_update_2.0.apk").getAbsolutePath(), archive);
        offer(2, false);
        MainActivity activity = offered();
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "更新");
        // The latest dialog after the click is the progress one; it reads 100% even when the
        // signature is rejected afterwards, because the download itself completes.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        return activity;
    }

    @Test
    public void newerVersionShowsItsNotesAndLaterGoesOnToLoginWhileAForcedOneExits() throws Exception {
        offer(2, false);
        MainActivity later = offered();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_release_notes)).getText().toString());
        assertNull(later.findViewById(R.id.cbAgreement));
        click(dialog.getWindow().getDecorView(), "以后更新");
        assertNotNull(later.findViewById(R.id.cbAgreement));

        offer(2, true);
        // A fresh launch gets the same version, this time forced, and its exit button must finish
        // the activity.
        MainActivity forced = offered();
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "退出应用");
        assertTrue(forced.isFinishing());
    }

    @Test
    public void apkSignedLikeTheAppReachesTheInstallerThroughTheFileProvider() throws Exception {
        // The installed and downloaded APKs are signed by the same key, so the check passes.
        serve("installed.apk", apk("app"));
        update("app");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            // The bytes read through the provider URI must equal the served file, so the installer
            // gets exactly what was downloaded.
            assertArrayEquals(Files.readAllBytes(new File(SERVED, "app.apk").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void apkSignedByAnotherKeyOrUnsignedIsDeleted() throws Exception {
        serve("installed.apk", apk("app"));
        // A different key and no signature must each fail the same way: a failure toast, the file
        // deleted, and no activity started.
        for (String signer : new String[] {"other", null}) {
            update(signer);
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
            File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            assertFalse(new File(downloads, "app_update_2.0.apk").exists());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void serverThatNeverAnswersFailsTheDownloadAndTheCheckInsteadOfHangingThem() throws Exception {
        offer(2, false);
        offered();
        // Once StandInServer stops, the socket opened next listens on loopback port 443 but never
        // accepts, so only the app's timeouts can end the download and the next launch's check.
        StandInServer.stop();
        // Its connections wait in the backlog, unanswered.
        try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getLoopbackAddress())) {
            click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "更新");
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            waitFor(() -> !progress.isShowing());
            assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
            // A second launch runs the check against the same silent socket; it must fail and
            // still go on to the login screen.
            MainActivity activity = launch();
            waitFor(() -> activity.findViewById(R.id.cbAgreement) != null);
            assertEquals("Failed to check for updates", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void badUpdateAnswerFailsTheCheckAndLoginGoesOn() throws Exception {
        // A body that is not JSON must fail the check with a toast and still let the login screen
        // appear.
        serve("update.json", "<html>".getBytes(StandardCharsets.UTF_8));
        MainActivity activity = launch();
        waitFor(() -> activity.findViewById(R.id.cbAgreement) != null);
        assertEquals("Failed to check for updates", ShadowToast.getTextOfLatestToast());
    }
}
