/*
 * Keeps app audio off the phone-call route and records the microphone for the JavaScript side.
 * quietAudio clears the communication device, Bluetooth SCO and call modes. While guarding is set,
 * a mode listener runs it again whenever the mode turns to in-communication. Capture starts on the
 * main thread: a worker thread reads PCM into a shared ring buffer under ringLock. readWav and
 * stopCapture copy the newest seconds out of that buffer and return them as Base64 mono 16-bit WAV
 * with an RMS level. stopCapture and handleOnDestroy stop the recorder first, then drop the guard
 * and the listener.
 */
package app.lanberex

import android.Manifest
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.getcapacitor.JSObject
import com.getcapacitor.PermissionState
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.getcapacitor.annotation.Permission
import com.getcapacitor.annotation.PermissionCallback
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Keeps the app's audio off the phone-call route and records the microphone
 * into a ring buffer that can be read back as WAV.
 */
@CapacitorPlugin(
    name = "AudioRoute",
    permissions = [Permission(alias = "microphone", strings = [Manifest.permission.RECORD_AUDIO])],
)
class AudioRoutePlugin : Plugin() {

    /**
     * Read by the mode listener; when false, mode changes are ignored even if the listener is
     * still registered.
     */
    private val guarding = AtomicBoolean(false)
    /**
     * Controls the worker's read loop and makes repeated start calls, stopGuard and readWav take
     * their short paths.
     */
    private val capturing = AtomicBoolean(false)
    /**
     * Main-thread handler; mode-change callbacks and recorder start-up are both posted through it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var audioRecord: AudioRecord? = null
    private var captureThread: Thread? = null
    private var modeListener: AudioManager.OnModeChangedListener? = null

    private fun audio(): AudioManager? =
        context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    /**
     * Best-effort reset to the media route; any exception from the audio service is swallowed, so
     * callers cannot tell whether it worked.
     */
    private fun quietAudio() {
        val am = audio() ?: return
        try {
            if (Build.VERSION.SDK_INT >= 31) am.clearCommunicationDevice()
            if (am.isBluetoothScoOn) {
                am.isBluetoothScoOn = false
                @Suppress("DEPRECATION")
                am.stopBluetoothSco()
            }
            if (am.mode == AudioManager.MODE_IN_COMMUNICATION ||
                am.mode == AudioManager.MODE_IN_CALL
            ) {
                am.mode = AudioManager.MODE_NORMAL
            }
        } catch (_: Throwable) {
            // Best-effort.
        }
    }

    /**
     * Registers at most one listener and only on API 31+, where addOnModeChangedListener exists;
     * below that, guarding relies on explicit quietAudio calls alone.
     */
    private fun listen() {
        if (Build.VERSION.SDK_INT < 31) return
        if (modeListener != null) return
        val am = audio() ?: return
        modeListener = AudioManager.OnModeChangedListener { mode ->
            if (guarding.get() && mode == AudioManager.MODE_IN_COMMUNICATION) {
                quietAudio()
            }
        }.also { am.addOnModeChangedListener({ r -> handler.post(r) }, it) }
    }

    /**
     * The field is cleared before the SDK check; below API 31 listen never sets it, so there is
     * nothing to remove.
     */
    private fun unlisten() {
        val listener = modeListener ?: return
        modeListener = null
        if (Build.VERSION.SDK_INT < 31) return
        try {
            audio()?.removeOnModeChangedListener(listener)
        } catch (_: Throwable) {
            // ignore
        }
    }

    /**
     * getMinBufferSize returns a negative error code for an unsupported configuration, so the
     * first rate with a positive size wins; 44100 is used if none does.
     */
    private fun pickRate(): Int {
        val rates = intArrayOf(44100, 48000, 16000)
        for (r in rates) {
            val min = AudioRecord.getMinBufferSize(
                r, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
            )
            if (min > 0) return r
        }
        return 44100
    }

    private val ringLock = Any()
    /**
     * Twenty seconds of mono samples at the capture rate; startRecorder reallocates it for the
     * rate it picks.
     */
    private var ring = ShortArray(44100 * 20)
    /**
     * Index of the next write, which is also the oldest sample once the buffer is full.
     */
    private var ringPos = 0
    /**
     * Number of valid samples, capped at ring.size; snapshot never reads more than this.
     */
    private var ringCount = 0
    private var captureRate = 44100

    /**
     * Overwrites the oldest samples once full; pos wraps by modulo, so a chunk larger than the
     * ring keeps only its last ring.size samples.
     */
    private fun push(buf: ShortArray, n: Int) {
        synchronized(ringLock) {
            for (i in 0 until n) {
                ring[ringPos] = buf[i]
                ringPos = (ringPos + 1) % ring.size
                if (ringCount < ring.size) ringCount++
            }
        }
    }

    /**
     * Copies the newest want samples in time order, starting want before ringPos and wrapping.
     * Example: ring 882000, ringPos 1000, full, 8 s at 44100 gives want 352800, start 530200,
     * reading to the end and then indices 0 to 999.
     */
    private fun snapshot(seconds: Int): ShortArray {
        synchronized(ringLock) {
            val want = min(ringCount, captureRate * seconds)
            if (want <= 0) return ShortArray(0)
            val out = ShortArray(want)
            var start = ringPos - want
            if (start < 0) start += ring.size
            for (i in 0 until want) out[i] = ring[(start + i) % ring.size]
            return out
        }
    }

    /**
     * Samples are scaled to -1..1 and only every step-th one is used, so roughly 4000 values are
     * summed. For 529200 samples the step is 132, which gives 4010 terms.
     */
    private fun rmsOf(samples: ShortArray): Double {
        if (samples.isEmpty()) return 0.0
        var sum = 0.0
        var n = 0
        val step = maxOf(1, samples.size / 4000)
        var i = 0
        while (i < samples.size) {
            val v = samples[i] / 32768.0
            sum += v * v
            n++
            i += step
        }
        return sqrt(sum / n)
    }

    private fun wavObject(samples: ShortArray, rate: Int): JSObject {
        val obj = JSObject()
        // Less than one second of audio, including an empty snapshot, yields an empty wav string
        // and rms 0.
        if (samples.size < rate) {
            obj.put("wav", "")
            obj.put("rms", 0)
            return obj
        }
        val pcmBytes = samples.size * 2
        val wav = ByteArray(44 + pcmBytes)
        fun putText(offset: Int, text: String) {
            for (i in text.indices) wav[offset + i] = text[i].code.toByte()
        }
        fun putInt(offset: Int, value: Int) {
            wav[offset] = (value and 0xff).toByte()
            wav[offset + 1] = (value shr 8 and 0xff).toByte()
            wav[offset + 2] = (value shr 16 and 0xff).toByte()
            wav[offset + 3] = (value shr 24 and 0xff).toByte()
        }
        fun putShort(offset: Int, value: Int) {
            wav[offset] = (value and 0xff).toByte()
            wav[offset + 1] = (value shr 8 and 0xff).toByte()
        }
        // The 44-byte canonical PCM header, written little-endian: format 1 (PCM), one channel,
        // byte rate rate*2, block align 2, 16 bits. For 8 s at 48000 Hz, the data chunk is 768000
        // bytes, the RIFF size is 768036 and the file is 768044 bytes.
        putText(0, "RIFF")
        putInt(4, 36 + pcmBytes)
        putText(8, "WAVE")
        putText(12, "fmt ")
        putInt(16, 16)
        putShort(20, 1)
        putShort(22, 1)
        putInt(24, rate)
        putInt(28, rate * 2)
        putShort(32, 2)
        putShort(34, 16)
        putText(36, "data")
        putInt(40, pcmBytes)
        var offset = 44
        for (sample in samples) {
            val v = sample.toInt()
            wav[offset++] = (v and 0xff).toByte()
            wav[offset++] = (v shr 8 and 0xff).toByte()
        }
        obj.put("wav", Base64.encodeToString(wav, Base64.NO_WRAP))
        obj.put("rms", rmsOf(samples))
        return obj
    }

    /**
     * Picks the first built-in microphone input; if there is none, the recorder keeps its default
     * device.
     */
    private fun preferBuiltInMic(record: AudioRecord) {
        val am = audio() ?: return
        val devices = am.getDevices(AudioManager.GET_DEVICES_INPUTS)
        val builtIn = devices.firstOrNull { it.type == AudioDeviceInfo.TYPE_BUILTIN_MIC } ?: return
        record.preferredDevice = builtIn
    }

    /**
     * Resets the ring under the lock before the worker exists, so no push can see the old array.
     */
    private fun startRecorder() {
        captureRate = pickRate()
        synchronized(ringLock) {
            ring = ShortArray(captureRate * 20)
            ringPos = 0
            ringCount = 0
        }
        val min = AudioRecord.getMinBufferSize(
            captureRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
        )
        // chunk is at least rate/5 samples, about 200 ms (8820 at 44100). The AudioRecord buffer
        // is given in bytes, so it is chunk*2 for 16-bit samples.
        val chunk = max(min, captureRate / 5)
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            captureRate,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            chunk * 2,
        )
        // An uninitialised recorder is released here and the exception goes to beginCapture, which
        // undoes the guard and rejects the call.
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            throw IllegalStateException("audio record")
        }
        preferBuiltInMic(record)
        record.startRecording()
        audioRecord = record
        capturing.set(true)
        // The worker blocks in read and pushes only positive counts; errors and zero reads are
        // skipped until capturing turns false.
        captureThread = Thread {
            val buf = ShortArray(chunk)
            while (capturing.get()) {
                val n = record.read(buf, 0, buf.size)
                if (n > 0) push(buf, n)
            }
        }.also { it.start() }
    }

    /**
     * capturing is cleared first so the loop exits after its current read. The recorder is
     * stopped, then the worker gets up to 800 ms to finish before release.
     */
    private fun haltRecorder() {
        capturing.set(false)
        val record = audioRecord
        if (record != null) {
            try { record.stop() } catch (_: Throwable) {}
        }
        try {
            captureThread?.join(800)
        } catch (_: InterruptedException) {
            // ignore
        }
        if (record != null) {
            try { record.release() } catch (_: Throwable) {}
        }
        audioRecord = null
        captureThread = null
    }

    /**
     * A second call while already capturing resolves without doing anything, also when it comes
     * before the first call's recorder has started on the main thread. The guard is armed before
     * the recorder starts. Any failure undoes guard, listener and recorder before rejecting.
     */
    private fun beginCapture(call: PluginCall) {
        if (capturing.get()) {
            call.resolve()
            return
        }
        guarding.set(true)
        listen()
        // Recorder start and quietAudio run on the main thread, while the guard and the listener
        // are set up right away on the caller's thread.
        handler.post {
            // Rechecked because another beginCapture may have posted and started the recorder
            // after the first check.
            if (capturing.get()) {
                call.resolve()
                return@post
            }
            quietAudio()
            try {
                startRecorder()
                call.resolve()
            } catch (_: Throwable) {
                // Undoes everything in reverse: recorder, guard flag, then listener, so a failed
                // start leaves no guard running.
                haltRecorder()
                guarding.set(false)
                unlisten()
                call.reject("mic failed")
            }
        }
    }

    @PluginMethod
    fun keepsMusic(call: PluginCall) {
        // Resolves with no data and touches no audio state.
        call.resolve()
    }

    @PluginMethod
    fun preferMediaRoute(call: PluginCall) {
        quietAudio()
        call.resolve()
    }

    @PluginMethod
    fun startGuard(call: PluginCall) {
        guarding.set(true)
        listen()
        quietAudio()
        call.resolve()
    }

    @PluginMethod
    fun stopGuard(call: PluginCall) {
        // While capturing, the guard stays on and the call still resolves; stopCapture is what
        // ends both.
        if (capturing.get()) {
            call.resolve()
            return
        }
        guarding.set(false)
        unlisten()
        quietAudio()
        call.resolve()
    }

    @PluginMethod
    fun startCapture(call: PluginCall) {
        // Without permission, the call is parked and resumes in onMicPermission once the user
        // answers.
        if (getPermissionState("microphone") != PermissionState.GRANTED) {
            requestPermissionForAlias("microphone", call, "onMicPermission")
            return
        }
        beginCapture(call)
    }

    @PermissionCallback
    fun onMicPermission(call: PluginCall) {
        if (getPermissionState("microphone") != PermissionState.GRANTED) {
            call.reject("microphone denied")
            return
        }
        beginCapture(call)
    }

    @PluginMethod
    fun readWav(call: PluginCall) {
        // When not capturing, an empty array gives the empty wav and rms 0 reply.
        if (!capturing.get()) {
            call.resolve(wavObject(ShortArray(0), captureRate))
            return
        }
        // Defaults to 8 seconds and is clamped to 1..12, so at most 12 of the 20 buffered seconds
        // are returned.
        val seconds = (call.getInt("seconds") ?: 8).coerceIn(1, 12)
        call.resolve(wavObject(snapshot(seconds), captureRate))
    }

    @PluginMethod
    fun stopCapture(call: PluginCall) {
        // The last 12 seconds and the rate are read before the recorder is torn down and returned
        // even though capture stops.
        val samples = snapshot(12)
        val rate = captureRate
        haltRecorder()
        guarding.set(false)
        unlisten()
        quietAudio()
        call.resolve(wavObject(samples, rate))
    }

    /**
     * Unlike stopCapture, it does not call quietAudio; it only stops capture and drops the guard.
     */
    override fun handleOnDestroy() {
        haltRecorder()
        guarding.set(false)
        unlisten()
        super.handleOnDestroy()
    }
}
