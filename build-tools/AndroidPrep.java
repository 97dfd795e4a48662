/*
 * Runs in one of two modes chosen by the first argument. In test mode it reads two lists of AAR
 * paths, joined by the platform path separator, and for each AAR of the first list that is absent
 * from the second it unpacks the archive and copies its jar contents into the test class
 * directory. Otherwise it unpacks every listed AAR and copies its classes. It also collects the
 * AAR's resource and asset directories and its package names into one aapt package command, and
 * checks that command's exit code. Unpacked directories carry a .done marker so later runs reuse
 * them.
 */
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Build step for the Android parts Maven cannot handle: unpacks the AARs that Maven resolved,
 * puts their classes on the class path (target/classes or target/test-classes) and, for the main
 * build, runs Debian's aapt over the app's and the libraries' resources to make R and the
 * resources apk that Robolectric loads.
 *
 * main LIST UNPACK CLASSES MANIFEST RES ASSETS FRAMEWORK_APK R_DIR APK_OUT
 * test LIST MAIN_LIST UNPACK TEST_CLASSES
 */
public class AndroidPrep {
    /**
     * a[0] selects the mode, and the remaining positions follow the two usage lines in the class
     * comment, so a[1] is the list of AARs to process in both modes.
     */
    public static void main(String[] a) throws Exception {
        if (a[0].equals("test")) {
            // AARs that also appear in MAIN_LIST are skipped, so only test-only libraries are
            // copied into TEST_CLASSES.
            Set<String> main = new HashSet<>(readList(Paths.get(a[2])));
            for (String aar : readList(Paths.get(a[1]))) {
                if (!main.contains(aar)) extractClasses(unpack(Paths.get(aar), Paths.get(a[3])), Paths.get(a[4]));
            }
            return;
        }
        Path unpackDir = Paths.get(a[2]), classes = Paths.get(a[3]), manifest = Paths.get(a[4]);
        // The app's own package is read first so that a library declaring the same package is not
        // also passed in --extra-packages.
        String appPkg = packageOf(manifest);
        // The app's res directory is the first -S entry; aapt gives earlier -S directories
        // precedence over later ones, so the app's resources win over the libraries' resources of
        // the same name.
        List<String> resArgs = new ArrayList<>(List.of("-S", a[5]));
        List<String> assetArgs = new ArrayList<>();
        // The app's assets directory is optional; without it, only the libraries' assets, if any,
        // get -A entries.
        if (Files.isDirectory(Paths.get(a[6]))) { assetArgs.add("-A"); assetArgs.add(a[6]); }
        Set<String> pkgs = new LinkedHashSet<>();
        // Holds content hashes of the library res trees already added, so the same tree is never
        // passed twice.
        Set<String> seenRes = new HashSet<>();
        for (String aar : readList(Paths.get(a[1]))) {
            Path dir = unpack(Paths.get(aar), unpackDir);
            extractClasses(dir, classes);
            Path res = dir.resolve("res");
            // A res tree is added only if it holds at least one regular file and its hash is new.
            // For two AARs shipping byte-identical res trees, the second seenRes.add returns false
            // and only one -S entry results.
            if (hasFiles(res) && seenRes.add(treeHash(res))) { resArgs.add("-S"); resArgs.add(res.toString()); }
            Path assets = dir.resolve("assets");
            if (hasFiles(assets)) { assetArgs.add("-A"); assetArgs.add(assets.toString()); }
            Path man = dir.resolve("AndroidManifest.xml");
            // Library packages are kept in first-seen order without duplicates, and the app's own
            // package is left out; aapt writes an R class for each of them as well.
            if (Files.exists(man)) { String p = packageOf(man); if (!p.equals(appPkg)) pkgs.add(p); }
        }
        // The -J output directory for the R sources is created before aapt runs.
        Files.createDirectories(Paths.get(a[8]));
        // -f overwrites existing output, -m creates package directories under the -J directory,
        // and -I supplies the framework apk that the resources build against.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", a[7]));
        cmd.addAll(resArgs);
        cmd.addAll(assetArgs);
        // The packages are joined with ':', for example two libraries p1 and p2 give
        // --extra-packages p1:p2; with no library packages the flag is omitted.
        if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
        cmd.addAll(List.of("-J", a[8], "-F", a[9]));
        // aapt's output goes straight to this process's console, and a nonzero exit status stops
        // the build with an exception.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed with " + rc);
    }

    /**
     * Surrounding whitespace is trimmed, so an empty or blank file yields an empty list rather
     * than a list with one empty entry.
     */
    static List<String> readList(Path f) throws IOException {
        String s = new String(Files.readAllBytes(f)).trim();
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    /** Unpacks into UNPACK/<last group segment>.<file name>/, since file names repeat across groups. */
    static Path unpack(Path aar, Path unpackDir) throws IOException {
        // Takes the directory three levels above the file, which in a repository laid out as
        // group/artifact/version/file.aar is the last group segment.
        String group = aar.getParent().getParent().getParent().getFileName().toString();
        Path dir = unpackDir.resolve(group + "." + aar.getFileName().toString().replaceAll("\\.aar$", ""));
        Path done = dir.resolve(".done");
        // .done is created only after every entry has been written, so an interrupted unpack is
        // redone on the next run, overwriting what it left, while a finished one is reused.
        if (Files.exists(done)) return dir;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.createFile(done);
        return dir;
    }

    /**
     * Copies the entries of classes.jar and of each .jar directly under libs into the class
     * directory; a later jar overwrites an earlier one's entry at the same path.
     */
    static void extractClasses(Path dir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            // Files.list is not recursive, so only jars directly in libs are included.
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        }
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // Directory entries are skipped because each file's parent directories are
                    // created as it is written; the jar manifest and signature files are not
                    // copied.
                    if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                    Path out = classes.resolve(n).normalize();
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * True only for a directory holding a regular file at some depth; a missing path or a tree of
     * empty directories gives false.
     */
    static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    /**
     * Feeds each regular file's relative path and then its bytes into SHA-256, in sorted path
     * order so the result does not depend on walk order. It returns the digest as unsigned
     * hexadecimal, without leading zeros.
     */
    static String treeHash(Path dir) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                md.update(dir.relativize(p).toString().getBytes());
                md.update(Files.readAllBytes(p));
            }
        }
        return new java.math.BigInteger(1, md.digest()).toString(16);
    }

    /**
     * Parses the manifest and returns the plain package attribute of its root element.
     */
    static String packageOf(Path manifest) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile())
                .getDocumentElement().getAttribute("package");
    }
}
