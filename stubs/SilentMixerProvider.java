/*
 * Stand-in for a missing sound card, not part of the game. It is a javax.sound.sampled
 * MixerProvider (registered in META-INF/services) with one mixer whose SourceDataLine accepts any
 * PCM format, takes the written bytes at that format's real byte rate and throws them away, so
 * that Java's MIDI synthesizer, and with it the emulator's MIDI players, can open and play on a
 * machine without audio output. On a machine with a sound card the JDK's own mixers come first.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Serves one shared mixer, matched to its info by identity, whose only line kind is a source data
 * line; each supported getLine call builds a new line that paces writes by wall-clock time since
 * open.
 */
public class SilentMixerProvider extends MixerProvider {

    private static final Mixer.Info MIXER_INFO = new Mixer.Info("Silent mixer", "stubs",
            "Discards what is played, at the speed it would be played", "1.0") { };

    private static final Mixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { MIXER_INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != MIXER_INFO) {
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        }
        return MIXER;
    }

    /** Every PCM format: sample rate, size, channels and frame size left open, both byte orders. */
    static final DataLine.Info SOURCE_LINE_INFO = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
        pcm(AudioFormat.Encoding.PCM_SIGNED, false), pcm(AudioFormat.Encoding.PCM_SIGNED, true),
        pcm(AudioFormat.Encoding.PCM_UNSIGNED, false), pcm(AudioFormat.Encoding.PCM_UNSIGNED, true)
    }, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private static AudioFormat pcm(AudioFormat.Encoding encoding, boolean bigEndian) {
        int any = AudioSystem.NOT_SPECIFIED;
        return new AudioFormat(encoding, any, any, any, any, any, bigEndian);
    }

    static class SilentMixer extends SilentLine implements Mixer {

        SilentMixer() {
            super(new Line.Info(Mixer.class));
        }

        public Mixer.Info getMixerInfo() {
            return MIXER_INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] { SOURCE_LINE_INFO };
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.matches(SOURCE_LINE_INFO);
        }

        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("not supported: " + info);
            }
            return new SilentSourceDataLine();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("synchronization is not supported");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("synchronization is not supported");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /** Open and close state, and no controls. */
    static class SilentLine implements Line {
        private final Line.Info lineInfo;
        boolean open;

        SilentLine(Line.Info lineInfo) {
            this.lineInfo = lineInfo;
        }

        public Line.Info getLineInfo() {
            return lineInfo;
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
        }

        public boolean isOpen() {
            return open;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            throw new IllegalArgumentException("no controls: " + control);
        }

        /**
         * Listeners are dropped here, so no OPEN, CLOSE, START or STOP events ever reach them,
         * whereas the JDK's own lines notify registered listeners of these.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }

    static class SilentSourceDataLine extends SilentLine implements SourceDataLine {
        private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        private int bufferSize;
        private boolean running;
        private long openedAt;
        private long bytesWritten;

        SilentSourceDataLine() {
            super(SOURCE_LINE_INFO);
        }

        public void open() {
            open(format);
        }

        public void open(AudioFormat format) {
            open(format, (int) (format.getFrameRate() / 2) * format.getFrameSize());
        }

        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            this.bufferSize = bufferSize;
            openedAt = System.nanoTime();
            bytesWritten = 0;
            super.open();
        }

        /** Returns once the bytes would have been played, that is at the format's byte rate. */
        public int write(byte[] b, int off, int len) {
            bytesWritten += len;
            double bytesPerSecond = format.getFrameRate() * format.getFrameSize();
            long due = openedAt + (long) (bytesWritten * 1e9 / bytesPerSecond);
            long wait = (due - System.nanoTime()) / 1000000L;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return len;
        }

        /**
         * Returns at once, where a real line's drain blocks until its queued data has played; here
         * write has already waited out that time.
         */
        public void drain() {
        }

        public void flush() {
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return bufferSize;
        }

        /**
         * Always the whole buffer size, since nothing is ever queued, while a real line reports
         * only the free space left in its buffer.
         */
        public int available() {
            return bufferSize;
        }

        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        public long getLongFramePosition() {
            return bytesWritten / format.getFrameSize();
        }

        public long getMicrosecondPosition() {
            return (long) (getLongFramePosition() * 1000000L / format.getFrameRate());
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }
    }
}
