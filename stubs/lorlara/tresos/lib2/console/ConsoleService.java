/*
 * Stand-in for the missing library lorlara.tresos.lib2: the "Console" of this command-line program
 * is its standard output and error, as they are at each write.
 */
package lorlara.tresos.lib2.console;

import java.io.OutputStream;
import java.io.PrintStream;

public enum ConsoleService {
    INSTANCE;

    /** @return a stream that writes to the System.out current at each write */
    public OutputStream getOutputStream(String consoleName) {
        return new CurrentStream(false);
    }

    /** @return a stream that writes to the System.err current at each write */
    public OutputStream getErrorStream(String consoleName) {
        return new CurrentStream(true);
    }

    private static final class CurrentStream extends OutputStream {
        private final boolean m_error;

        CurrentStream(boolean error) {
            m_error = error;
        }

        @Override
        public void write(int b) {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            PrintStream stream = m_error ? System.err : System.out;
            stream.write(b, off, len);
            stream.flush();
        }
    }
}
