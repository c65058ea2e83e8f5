// Build helper: the served kotlin-android-extensions plugin (kotlinx.android.synthetic) is built
// against the shaded kotlin-compiler-embeddable, whose IntelliJ classes live under
// org/jetbrains/kotlin/com/intellij/; kotlin-maven-plugin runs the plain compiler (com/intellij/).
// This copies the jar and maps that prefix back. Usage: java -cp asm.jar:asm-commons.jar Relocate.java IN OUT
import java.io.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Relocate {
    public static void main(String[] a) throws IOException {
        Remapper map = new Remapper() {
            @Override public String map(String name) {
                return name.startsWith("org/jetbrains/kotlin/com/intellij/") ? name.substring(21) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassWriter w = new ClassWriter(0);
                    new ClassReader(b).accept(new ClassRemapper(w, map), 0);
                    b = w.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(b);
            }
        }
    }
}
