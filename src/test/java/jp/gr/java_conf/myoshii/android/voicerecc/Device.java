package jp.gr.java_conf.myoshii.android.voicerecc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioRecord;
import android.os.Looper;

import com.android.providers.media.MediaStoreStandIn;
import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * The device under Robolectric, for the start and the tests: the store's billing service and the
 * media store as stand-ins, storage in a folder, a microphone fed at real-time pace and a
 * MediaPlayer that knows the duration of WAV files.
 */
public final class Device {

    /** Samples the microphone has given since {@link #microphone} was last called. */
    public static final AtomicLong GIVEN = new AtomicLong();

    private Device() {
    }

    /** Registers the stand-ins and keeps the external storage in the given folder. */
    public static void setUp(File storage, boolean billing) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // MediaStore URIs use the authority "media", so the app's content resolver calls reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        if (billing) {
            // The service is registered three ways: as a component, with a filter for the bind
            // action, and with the binder that bindService returns for this exact intent.
            final Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                    .setPackage("com.android.vending");
            final ComponentName name =
                    new ComponentName("com.android.vending", BillingServiceStandIn.class.getName());
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
            shadowOf(app.getPackageManager())
                    .addIntentFilterForService(name, new IntentFilter(bind.getAction()));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    bind, name, Robolectric.setupService(BillingServiceStandIn.class).onBind(bind));
        }
        // Every MediaPlayer data source gets its duration from wavMediaInfo.
        ShadowMediaPlayer.setMediaInfoProvider(Device::wavMediaInfo);
    }

    /** The microphone gives these samples over and over, at the recorder's sample rate. */
    public static void microphone(short[] samples) {
        // Robolectric asks for a source on each read: the position in the samples lives here.
        final int[] index = {0};
        // GIVEN is reset for each microphone, so it counts only that microphone's samples.
        GIVEN.set(0);
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                // As AudioRecord does, the samples go from the start whatever the position is.
                final ByteBuffer out = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
                out.clear();
                // Two bytes make one 16-bit sample, so 3200 bytes requested gives 1600 samples.
                final int count = sizeInBytes / 2;
                for (int i = 0; i < count; i++) {
                    out.putShort(samples[index[0]]);
                    // The index wraps to the start, so the samples loop without end.
                    index[0] = (index[0] + 1) % samples.length;
                }
                GIVEN.addAndGet(count);
                // The read sleeps as long as the samples last: 1600 samples at 16000 Hz is 100 ms,
                // which gives real-time pace.
                sleep(count * 1000L / record.getSampleRate());
                // This reports the bytes written; for an odd sizeInBytes the last byte is left
                // unwritten.
                return count * 2;
            }
        });
    }

    /** The microphone fails: every read returns the given error code. */
    public static void brokenMicrophone(int errorCode) {
        ShadowAudioRecord.setSourceProvider((AudioRecord record) -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                // The delay keeps a loop that retries the failing read from spinning.
                sleep(50);
                return errorCode;
            }
        });
    }

    /** One second of a sine tone of the given frequency and amplitude at the given rate. */
    public static short[] tone(int frequency, int amplitude, int sampleRate) {
        final short[] samples = new short[sampleRate];
        for (int i = 0; i < samples.length; i++) {
            // For example, 440 Hz with amplitude 10000 at 8000 Hz gives 8000 samples between
            // -10000 and 10000. Amplitudes over 32767 wrap in the short cast.
            samples[i] = (short) (amplitude * Math.sin(2 * Math.PI * frequency * i / sampleRate));
        }
        return samples;
    }

    /**
     * Runs the main looper, its clock following the real one, until the condition holds, or
     * fails after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The limit is wall-clock time, not looper time.
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            // Looper time advances by the same 20 ms that really pass, so both clocks stay
            // together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        // A final idle runs whatever the last step made ready.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowMediaPlayer.MediaInfo wavMediaInfo(DataSource source) {
        int duration = 1000;
        final File file = new File((String) ReflectionHelpers.getField(source, "dataSource"));
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            // In a canonical 44-byte WAV header, offset 28 holds the byte rate as little-endian,
            // hence reverseBytes.
            wav.seek(28);
            // A zero byte rate makes the division throw ArithmeticException, which also falls back
            // to one second.
            final int bytesPerSec = Integer.reverseBytes(wav.readInt());
            // This is the data after the header divided by the byte rate: a 176444-byte file at
            // 88200 bytes/s gives 176400 * 1000 / 88200 = 2000 ms.
            duration = (int) ((file.length() - 44) * 1000 / bytesPerSec);
        } catch (Exception ignored) {
            // not a WAV file: one second
        }
        return new ShadowMediaPlayer.MediaInfo(duration, 0);
    }

    /** Waits the whole time, as a device's blocking read does whatever interrupts the thread. */
    private static void sleep(long millis) {
        final long end = System.currentTimeMillis() + millis;
        boolean interrupted = false;
        // After each interrupt the loop sleeps again for what is left, so the full time always
        // passes.
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException ex) {
                interrupted = true;
            }
        }
        if (interrupted) {
            // The interrupt flag is restored afterwards, so the caller still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
