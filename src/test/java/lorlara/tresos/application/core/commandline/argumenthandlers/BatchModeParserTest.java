/*
 * Parses batch text written to a temporary file and compares each entry through its toString,
 * which is "tresos_cmd.bat" followed by the tokens joined with commas.
 */
package lorlara.tresos.application.core.commandline.argumenthandlers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BatchModeParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<String> parse(String text) throws Exception {
        File file = tmp.newFile();
        Files.writeString(file.toPath(), text);
        return BatchModeParser.parse(file).stream().map(Object::toString).collect(Collectors.toList());
    }

    @Test
    public void commentsBlankLinesAndContinuation() throws Exception {
        // Comments and blank lines are skipped. A trailing backslash joins the next line but still
        // separates tokens, so "-p\" then "X" gives -p and X. A leading launcher name is dropped,
        // "#" after a continuation is an ordinary token, and a final backslash at the end of input
        // adds nothing.
        assertEquals(Arrays.asList("tresos_cmd.bat gen,-p,X", "tresos_cmd.bat a,#b", "tresos_cmd.bat c"),
                parse("# comment\n\n  gen -p\\\nX\n  tresos_cmd.bat a \\\n#b\n\\\nc\\"));
        // a blank line ends a continued entry
        assertEquals(Arrays.asList("tresos_cmd.bat a", "tresos_cmd.bat b"), parse("a \\\n\nb\n"));
    }

    @Test
    public void quotesAndEscapesKeepTheirCharacters() throws Exception {
        // Quotes group spaces and tabs into one token and stay in it. An escaped quote stays as a
        // backslash plus a quote.
        assertEquals(Arrays.asList("tresos_cmd.bat \"a b\",'c\td',x\\\"y,z"),
                parse("\"a b\"  'c\td' x\\\"y \t z"));
        // An escaped backslash leaves the following quote free to open a quoted part. A quote that
        // is never closed runs to the end of its line.
        assertEquals(Arrays.asList("tresos_cmd.bat \\\\\"a b\"", "tresos_cmd.bat \"open rest"),
                parse("\\\\\"a b\"\n\"open rest"));
    }
}
