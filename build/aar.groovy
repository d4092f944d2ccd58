// Android build steps for plain Maven, run by gmavenplus in generate-sources (dependencies of the test scope resolved):
// 1. mirrors the sources that are in the build (src.include / src.exclude / src.try) into ${buildDir}/src;
// 2. unpacks each AAR and puts its classes.jar and libs/*.jar on the classpath (system scope);
// 3. compiles and links the resources with aapt2 against Debian's framework-res.apk: R for the app packages,
//    a small R for every library package, the resource apk and merged assets for Robolectric.
import java.nio.file.*
import java.util.zip.ZipFile
import org.apache.maven.model.Dependency

def prop = { String k, String d = null ->
    def v = session.userProperties.getProperty(k) ?: session.systemProperties.getProperty(k) ?: project.properties.getProperty(k)
    v != null ? v.toString().trim() : d
}
File base = project.basedir
File out = new File(project.build.directory)
out.mkdirs()
def run = { List<String> cmd ->
    def p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    def text = p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("failed: ${cmd.take(3).join(' ')} ...\n" + text)
}

// ---- 1. sources
File javaDir = new File(base, 'src/main/java')
File srcOut = new File(out, 'src')
def globs = { String s -> (s ?: '').split(',')*.trim().findAll { it } }
def toRegex = { String g ->
    def sb = new StringBuilder('^')
    for (int i = 0; i < g.length(); i++) {
        char c = g.charAt(i)
        if (c == '*' as char) {
            if (i + 1 < g.length() && g.charAt(i + 1) == '*' as char) {
                sb.append('.*'); i++
                if (i + 1 < g.length() && g.charAt(i + 1) == '/' as char) i++
            } else sb.append('[^/]*')
        } else if ('.$^+()[]{}|\\?'.indexOf((int) c) >= 0) sb.append('\\').append(c)
        else sb.append(c)
    }
    java.util.regex.Pattern.compile(sb.append('$').toString())
}
def inc = (globs(prop('src.include')) + globs(prop('src.try'))).collect(toRegex)
def exc = globs(prop('src.exclude')).collect(toRegex)
def testInc = (globs(prop('test.include')) + globs(prop('src.try'))).collect(toRegex)
def mirror = { File from, File to, boolean all = false, List only = null ->
    to.mkdirs()
    int n = 0
    if (from.isDirectory()) from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        String rel = from.toPath().relativize(f.toPath()).toString().replace('\\', '/')
        if (!(rel.endsWith('.kt') || rel.endsWith('.java'))) return
        if (all || (inc.any { it.matcher(rel).matches() } && !exc.any { it.matcher(rel).matches() }
                && (only == null || only.any { it.matcher(rel).matches() }))) {
            File t = new File(to, rel)
            t.parentFile.mkdirs()
            Files.createSymbolicLink(t.toPath(), f.toPath())
            n++
        }
    }
    n
}
srcOut.deleteDir()
// stand-ins for outside code (stubs/java) are always in the build
int nSrc = mirror(javaDir, srcOut) + mirror(new File(base, 'stubs/java'), srcOut, true)
project.compileSourceRoots.clear()
project.addCompileSourceRoot(srcOut.absolutePath)
// tests come in with the sources they test (the same globs, over src/test/java) once they are listed in test.include
// (or are in src.try)
File testOut = new File(out, 'test-src')
testOut.deleteDir()
int nTest = mirror(new File(base, 'src/test/java'), testOut, false, testInc)
project.testCompileSourceRoots.clear()
project.addTestCompileSourceRoot(testOut.absolutePath)
log.info("sources in the build: ${nSrc}, tests: ${nTest}")

// ---- 2. AARs
File aarDir = new File(out, 'aars')
def aars = project.artifacts.findAll { it.type == 'aar' && it.file != null }
def unpacked = []
aars.each { a ->
    File dir = new File(aarDir, "${a.groupId}-${a.artifactId}-${a.version}")
    File stamp = new File(dir, '.stamp')
    if (!stamp.exists()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { z ->
            z.entries().each { e ->
                File t = new File(dir, e.name)
                if (e.directory) { t.mkdirs(); return }
                t.parentFile.mkdirs()
                t.withOutputStream { os -> os << z.getInputStream(e) }
            }
        }
        stamp.text = 'ok'
    }
    unpacked << [artifact: a, dir: dir]
    def jars = []
    if (new File(dir, 'classes.jar').exists()) jars << new File(dir, 'classes.jar')
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jars << it }
    jars.eachWithIndex { File j, int i ->
        def d = new Dependency(groupId: a.groupId, artifactId: a.artifactId + '__classes' + (i ? "$i" : ''), version: a.version,
                scope: 'system', systemPath: j.absolutePath)
        project.model.addDependency(d)
    }
}
project.setResolvedArtifacts(null)
project.setDependencyArtifacts(null)

// ---- 3. resources
if (prop('aapt.skip') == 'true') return
String aapt2 = prop('aapt.tool.path', '/usr/bin/aapt2')
String frameworkRes = prop('aapt.framework', '/usr/share/android-framework-res/framework-res.apk')
File manifest = new File(base, prop('aapt.manifest', 'src/main/AndroidManifest.xml'))
File appRes = new File(base, prop('aapt.res', 'src/main/res'))
File appAssets = new File(base, prop('aapt.assets', 'src/main/assets'))
File robo = new File(out, 'robolectric')
robo.mkdirs()
File rJava = new File(out, 'generated-sources/r')
rJava.deleteDir(); rJava.mkdirs()
project.addCompileSourceRoot(rJava.absolutePath)

def libZips = []
unpacked.each { u ->
    File res = new File(u.dir, 'res')
    if (res.isDirectory() && res.list().length > 0) {
        File zip = new File(u.dir, 'res.aapt2.zip')
        if (!zip.exists()) run([aapt2, 'compile', '--dir', res.absolutePath, '-o', zip.absolutePath])
        libZips << zip
    }
}
File appZip = new File(robo, 'app-res.zip')
appZip.delete()
if (appRes.isDirectory() && appRes.list().length > 0) run([aapt2, 'compile', '--dir', appRes.absolutePath, '-o', appZip.absolutePath])

File assets = new File(robo, 'assets')
assets.deleteDir(); assets.mkdirs()
def copyTree = { File from ->
    if (!from.isDirectory()) return
    from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        File t = new File(assets, from.toPath().relativize(f.toPath()).toString())
        t.parentFile.mkdirs()
        Files.copy(f.toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
}
unpacked.each { copyTree(new File(it.dir, 'assets')) }
copyTree(appAssets)

File rTxt = new File(robo, 'R.txt')
File apk = new File(robo, 'resources.ap_')
def cmd = [aapt2, 'link', '--manifest', manifest.absolutePath, '-I', frameworkRes, '--auto-add-overlay', '--no-version-vectors',
           '--non-final-ids', '--java', rJava.absolutePath, '--output-text-symbols', rTxt.absolutePath, '-o', apk.absolutePath,
           '-A', assets.absolutePath]
def extra = globs(prop('aapt.extraPackages'))
if (extra) cmd += ['--extra-packages', extra.join(':')]
libZips.reverse().each { cmd += ['-R', it.absolutePath] }
if (appZip.exists()) cmd += ['-R', appZip.absolutePath]
run(cmd)

// library R classes: only the symbols of each library's R.txt, with the ids of this link
def ids = [:]
rTxt.eachLine { l ->
    def m = l =~ /^(int|int\[\]) (\w+) (\w+) (.*)$/
    if (m) ids["${m[0][2]}/${m[0][3]}"] = [m[0][1], m[0][4]]
}
def own = ([prop('aapt.appPackage')] + extra) as Set
def done = [] as Set
unpacked.each { u ->
    File libR = new File(u.dir, 'R.txt')
    File man = new File(u.dir, 'AndroidManifest.xml')
    if (!libR.exists() || libR.length() == 0 || !man.exists()) return
    def pm = man.text =~ /package\s*=\s*"([^"]+)"/
    if (!pm) return
    String pkg = pm[0][1]
    if (pkg in own || !done.add(pkg)) return
    def byType = new TreeMap<String, List<String>>()
    libR.eachLine { l ->
        def m = l =~ /^(int|int\[\]) (\w+) (\w+) /
        if (!m) return
        def v = ids["${m[0][2]}/${m[0][3]}"]
        if (v == null) return
        String decl = v[0] == 'int[]' ? "public static int[] ${m[0][3]} = ${v[1]};" : "public static int ${m[0][3]} = ${v[1]};"
        byType.computeIfAbsent(m[0][2]) { [] } << decl
    }
    File f = new File(rJava, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.withWriter('UTF-8') { w ->
        w << "package ${pkg};\n\npublic final class R {\n"
        byType.each { t, decls ->
            w << "  public static final class ${t} {\n"
            decls.each { w << "    " << it << "\n" }
            w << "  }\n"
        }
        w << "}\n"
    }
}

// Robolectric's view of the app
File cfg = new File(out, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def esc = { String s -> s.replace('\\', '\\\\').replace(':', '\\:') }
cfg.text = "android_resource_apk=${esc(apk.absolutePath)}\nandroid_merged_manifest=${esc(manifest.absolutePath)}\n" +
        "android_merged_assets=${esc(assets.absolutePath)}\nandroid_custom_package=${prop('aapt.appPackage')}\n"
log.info("resources linked: ${libZips.size()} library res sets, R for ${extra.size() + 1} app packages and ${done.size()} libraries")
