package app.lanberex

import android.content.Context
import android.media.AudioManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioRouteTest {
    private val shell = Shell()
    private val audio = shell.activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Test
    fun preferMediaRouteLeavesCommunicationMode() {
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        assertTrue(shell.call("preferMediaRoute").getBoolean("success"))
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
    }
}
