/*
 * Parses the R.java that aapt generated with two regexes, one for each type class and one for its
 * hex int fields. Each id is compared with the same field, read by reflection, in the app's and
 * the library's compiled R classes, and every mismatch is reported in a single failure.
 */
package com.renlalio.cloudappyf;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The ids that aapt gave the resources (pinned by res/values/public.xml) are the ids the code compiles against. */
public class ResourceIdsTest {

    @Test
    public void aaptIdsAreTheProjectRIds() throws Exception {
        String gen = new String(Files.readAllBytes(Paths.get("target/gen/com/renlalio/cloudappyf/R.java")), StandardCharsets.UTF_8);
        Pattern cls = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL);
        Pattern field = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);");
        List<String> wrong = new ArrayList<>();
        Matcher c = cls.matcher(gen);
        while (c.find()) {
            // styleable holds attribute arrays and index positions rather than resource ids, so it
            // is skipped.
            if (c.group(1).equals("styleable")) continue;
            Matcher f = field.matcher(c.group(2));
            while (f.find()) {
                int id = Integer.decode(f.group(2));
                Integer app = idOf(com.renlalio.cloudappyf.R.class, c.group(1), f.group(1));
                Integer lib = idOf(com.renlalio.cloudlib.R.class, c.group(1), f.group(1));
                // A field fails when neither R class has it, or when one that has it holds another
                // value. For example, 0x7f0b0001 decodes to 2131427329. Because id is an int, the
                // Integer operands are unboxed and compared by value.
                if ((app == null && lib == null) || (app != null && app != id) || (lib != null && lib != id))
                    wrong.add(c.group(1) + "/" + f.group(1) + " aapt " + f.group(2) + " R " + app + "/" + lib);
            }
        }
        assertTrue("resources whose id differs from R.java: " + wrong, wrong.isEmpty());
    }

    /**
     * Returns the static int named name from r's public member class whose simple name is type. It
     * returns null when there is no such class or field.
     */
    private static Integer idOf(Class<?> r, String type, String name) {
        for (Class<?> inner : r.getClasses()) {
            if (!inner.getSimpleName().equals(type)) continue;
            try {
                return inner.getField(name).getInt(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }
}
