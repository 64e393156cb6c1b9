// Build step: rewrites android.support references in the given jars to AndroidX in place (jetifier-processor has no command line).
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Set;

/**
 * Builds one jetifier processor from the default config and reuses it for every jar named on the
 * command line. Each jar is written to a sibling file ending in ".jetified", which is then renamed
 * over the input. The jars are handled in argument order, so a failed rename stops the run and
 * leaves the later jars untouched.
 */
public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        for (String jar : args) {
            File in = new File(jar), out = new File(jar + ".jetified");
            processor.transform2(Set.of(new FileMapping(in, out)), true, false);
            if (!out.renameTo(in)) throw new IllegalStateException("cannot replace " + in);
        }
    }
}
