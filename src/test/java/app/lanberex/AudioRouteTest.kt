/*
 * Runs the activity under Robolectric and drives its named commands through Shell, checking audio
 * routing and microphone capture. A ShadowAudioRecord source stands in for the microphone: it
 * fills each read with the current level, counts reads and records every AudioRecord the code
 * creates. Tests poll that counter to wait for the background capture, then decode the returned
 * WAV and check its header and samples. close tears the activity down after each test.
 */
package app.lanberex

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.AudioRecord
import android.util.Base64
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord

@RunWith(RobolectricTestRunner::class)
class AudioRouteTest {
    private val shell = Shell()
    /**
     * This is the same AudioManager the activity sees, so mode and SCO changes made here are
     * visible to the code under test.
     */
    private val audio = shell.activity.getSystemService(AudioManager::class.java)!!

    /** The microphone's input: every read fills the buffer with [level]. */
    @Volatile private var level: Short = 1000
    /**
     * Reads happen on the recorder's thread, so the counter is atomic and level is volatile.
     */
    private val reads = AtomicInteger()
    /**
     * Recorders are gathered under a lock because the provider may run on the capture thread.
     */
    private val recorders = mutableSetOf<AudioRecord>()

    init {
        val microphone = object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(data: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                data.fill(level, offset, offset + size)
                reads.incrementAndGet()
                // The 1 ms sleep keeps the capture loop from spinning and gives readsAtLeast a
                // steady pace to wait on.
                Thread.sleep(1)
                return size
            }
        }
        // Every AudioRecord created during a test is registered here, so the test can check later
        // how many there were and what state they ended in.
        ShadowAudioRecord.setSourceProvider { synchronized(recorders) { recorders.add(it) }; microphone }
    }

    @After
    fun close() {
        shell.controller.pause().stop().destroy()
    }

    /**
     * This polls every 2 ms until the read counter reaches n, and fails with a message if that
     * takes more than 10 seconds.
     */
    private fun readsAtLeast(n: Int) {
        val until = System.currentTimeMillis() + 10_000
        while (reads.get() < n) {
            check(System.currentTimeMillis() < until) { "the recorder stopped reading" }
            Thread.sleep(2)
        }
    }

    private fun grantMicrophone() = shadowOf(shell.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)

    /**
     * Idling lets any listener the activity registered react to the mode change before the
     * resulting mode is read back.
     */
    private fun switchToCommunication(): Int {
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        shell.idle()
        return audio.mode
    }

    /** The 16-bit samples of a reply's WAV, after checking its RIFF header: mono at 44100 Hz. */
    private fun samples(reply: JSONObject): ShortArray {
        // These checks follow the standard 44-byte WAV header. The RIFF size at offset 4 is the
        // file length minus 8, format 1 means PCM, channels sit at 22, the rate at 24, bits per
        // sample at 34, and the data size at 40 is the length minus 44.
        val wav = ByteBuffer.wrap(Base64.decode(reply.getJSONObject("data").getString("wav"), Base64.DEFAULT)).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav.array(), 0, 4))
        assertEquals("WAVE", String(wav.array(), 8, 4))
        assertEquals(wav.capacity() - 8, wav.getInt(4))
        assertEquals(1, wav.getShort(20).toInt())
        assertEquals(1, wav.getShort(22).toInt())
        assertEquals(44100, wav.getInt(24))
        assertEquals(16, wav.getShort(34).toInt())
        assertEquals(wav.capacity() - 44, wav.getInt(40))
        wav.position(44)
        // Every 16-bit sample takes two bytes, so a 176400-byte payload gives 88200 samples.
        return ShortArray(wav.remaining() / 2).also { wav.asShortBuffer().get(it) }
    }

    @Test
    fun keepsMusicAndPreferMediaRouteBringAudioBackToTheMediaRoute() {
        // The test starts in communication mode with Bluetooth SCO on, and expects both calls
        // together to restore normal mode with SCO off.
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        audio.isBluetoothScoOn = true
        assertTrue(shell.call("keepsMusic").getBoolean("success"))
        assertTrue(shell.call("preferMediaRoute").getBoolean("success"))
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        assertEquals(false, audio.isBluetoothScoOn)
    }

    @Test
    fun guardPushesCommunicationModeBackUntilStopGuard() {
        // While the guard runs, a switch to communication mode is undone by the time the looper is
        // idle. After stopGuard the switch sticks.
        shell.call("startGuard")
        assertEquals(AudioManager.MODE_NORMAL, switchToCommunication())
        shell.call("stopGuard")
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, switchToCommunication())
    }

    @Test
    fun startCaptureWithTheMicrophoneRefusedRejects() {
        // send returns the request id without waiting, so the permission dialog can be answered
        // before the reply is read.
        val id = shell.send("startCapture")
        val request = shadowOf(shell.activity).lastRequestedPermission
        shell.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shell.idle()
        val reply = shell.reply(id)
        assertEquals(false, reply.getBoolean("success"))
        assertEquals("microphone denied", reply.getJSONObject("error").getString("message"))
    }

    @Test
    fun readWavGivesTheNewestSecondsOfTheCapture() {
        // Before any capture, readWav succeeds with an empty wav and an rms of 0 rather than
        // failing.
        val empty = shell.call("readWav").getJSONObject("data")
        assertEquals("", empty.getString("wav"))
        assertEquals(0, empty.getInt("rms"))
        grantMicrophone()
        assertTrue(shell.call("startCapture").getBoolean("success"))
        // A second startCapture while already capturing still reports success. The later test
        // expects a single recorder in that case.
        assertTrue(shell.call("startCapture").getBoolean("success"))
        readsAtLeast(100)
        level = 2000
        // Raising the level and then waiting 12 more reads makes the newest two seconds hold only
        // 2000-valued samples.
        readsAtLeast(reads.get() + 12)
        val reply = shell.call("readWav", """{"seconds":2}""")
        val newest = samples(reply)
        assertEquals(2 * 44100, newest.size)
        assertTrue(newest.all { it == 2000.toShort() })
        // A constant sample of 2000 gives an rms of 2000 / 32768, about 0.061, on a scale where
        // full range is 1.
        assertEquals(2000 / 32768.0, reply.getJSONObject("data").getDouble("rms"), 1e-9)
        // A request for 30 seconds gets only the 12 that are kept, 529200 samples. A request for 0
        // is raised to one second, 44100 samples.
        assertEquals(12 * 44100, samples(shell.call("readWav", """{"seconds":30}""")).size)
        assertEquals(44100, samples(shell.call("readWav", """{"seconds":0}""")).size)
    }

    @Test
    fun stopGuardWhileCapturingKeepsTheGuardAndStopCaptureEndsTheRecording() {
        // Starting twice and then calling stopGuard mid-capture should leave the guard running.
        // Only stopCapture releases it.
        grantMicrophone()
        shell.post("startCapture")
        shell.post("startCapture")
        shell.idle()
        shell.call("stopGuard")
        assertEquals(AudioManager.MODE_NORMAL, switchToCommunication())
        readsAtLeast(100)
        // stopCapture replies with the whole 12-second buffer.
        assertEquals(12 * 44100, samples(shell.call("stopCapture")).size)
        val after = reads.get()
        // No reads during a 50 ms wait show that the capture thread has stopped.
        Thread.sleep(50)
        assertEquals(after, reads.get())
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, switchToCommunication())
        assertEquals("", shell.call("readWav").getJSONObject("data").getString("wav"))
        // Only one recorder was ever created, and it ends uninitialized after stopCapture.
        assertEquals(listOf(AudioRecord.STATE_UNINITIALIZED), recorders.map { it.state })
    }
}
