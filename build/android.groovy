// Android glue for a plain Maven build (run by gmavenplus-plugin, see pom.xml).
//
// 1. Every resolved dependency of type "aar" is unzipped once into
//    target/aars/<groupId>/<artifactId>-<version>/, and the Maven artifact is
//    re-pointed at the AAR's classes.jar with a jar-like artifact handler, so
//    that the Kotlin compiler, javac and Surefire see it on their class paths
//    (Maven never puts an AAR on a class path by itself).
// 2. A simple merged manifest is written: the app's manifest plus the
//    <activity> elements of the AARs' manifests (e.g. ComponentActivity from
//    androidx.compose.ui:ui-test-manifest). Providers/receivers are NOT merged.
// 3. aapt (Debian's, v1) links the app's res/ and all AAR res/ dirs against
//    framework-res.apk into target/android/resources.ap_ and generates R.java
//    for the app package and every AAR package (--extra-packages) into
//    target/generated-sources/r, which is added as a compile source root.
// 4. com/android/tools/test_config.properties is written to target/test-classes
//    so that Robolectric (binary resources mode) finds manifest, apk and package.
//
// Idempotent: it runs in generate-sources and again in generate-test-sources
// (in case Maven re-resolved the artifacts in between).

import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aars')
def androidDir = new File(target, 'android')
def rDir = new File(target, 'generated-sources/r')
def props = project.properties
def aapt = props.getProperty('android.aapt', 'aapt')
def frameworkRes = props.getProperty('android.frameworkRes', '/usr/share/android-framework-res/framework-res.apk')
def appManifest = new File(project.basedir, props.getProperty('android.manifest', 'src/main/AndroidManifest.xml'))
def appRes = new File(project.basedir, props.getProperty('android.res', 'src/main/res'))

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.setExtension('jar')
jarHandler.setLanguage('java')
jarHandler.setAddedToClasspath(true)

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            def out = new File(dest, e.name)
            if (!out.canonicalPath.startsWith(dest.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
            if (e.directory) { out.mkdirs() } else {
                out.parentFile.mkdirs()
                zf.getInputStream(e).withCloseable { ins -> out.withOutputStream { os -> os << ins } }
            }
        }
    }
}

// aapt v1 does not know some things that aapt2-era AARs contain; rewrite them
// in the unpacked copy: <id name="x"/>  ->  <item name="x" type="id"/>
def fixResForAapt1 = { File res ->
    if (!res.isDirectory()) return
    res.eachDirMatch(~/values.*/) { File vdir ->
        vdir.eachFileMatch(~/.*\.xml/) { File f ->
            def t = f.getText('UTF-8')
            def u = t.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
            if (u != t) f.setText(u, 'UTF-8')
        }
    }
}

// ---- 1. AARs onto the class path -------------------------------------------
def aars = []   // [artifact, dir]
def extraJars = []
project.artifacts.each { a ->
    def isAar = a.type == 'aar' || (a.file != null && a.file.name.endsWith('.aar'))
    if (!isAar) return
    def dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        if (a.file == null || !a.file.name.endsWith('.aar')) throw new IllegalStateException("AAR file missing for ${a}")
        dir.deleteDir(); dir.mkdirs()
        unzip(a.file, dir)
        def cj = new File(dir, 'classes.jar')
        if (!cj.exists()) {   // an AAR without code: give the class path an empty jar
            new java.util.jar.JarOutputStream(new FileOutputStream(cj)).close()
        }
        fixResForAapt1(new File(dir, 'res'))
        stamp.text = a.file.absolutePath
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = jarHandler
    aars << [a, dir]
    // jars inside the AAR (libs/*.jar, e.g. emoji2's repackaged.jar) become extra artifacts
    def libs = new File(dir, 'libs')
    if (libs.isDirectory()) {
        libs.listFiles().findAll { it.name.endsWith('.jar') }.sort().each { File jar ->
            def la = new DefaultArtifact(a.groupId, "${a.artifactId}__libs__${jar.name - '.jar'}", a.version,
                                         a.scope, 'jar', null, jarHandler)
            la.file = jar
            la.resolved = true
            extraJars << la
        }
    }
}
def current = new LinkedHashSet(project.artifacts)
def missing = extraJars.findAll { e -> !current.any { it.groupId == e.groupId && it.artifactId == e.artifactId } }
if (missing) {
    current.addAll(missing)
    project.resolvedArtifacts = current
    log.info("android: added ${missing.size()} libs/*.jar from AARs to the class path")
}
log.info("android: ${aars.size()} AARs unpacked into ${aarRoot}")

// ---- 2. merged manifest ----------------------------------------------------
androidDir.mkdirs()
def manifestText = appManifest.getText('UTF-8')
def appPackage = (manifestText =~ /package\s*=\s*"([^"]+)"/)[0][1]
def extraActivities = new StringBuilder()
def libPackages = new LinkedHashSet<String>()
def resDirs = []
aars.each { a, File dir ->
    def mf = new File(dir, 'AndroidManifest.xml')
    if (!mf.exists()) return
    def txt = mf.getText('UTF-8')
    def m = (txt =~ /package\s*=\s*"([^"]+)"/)
    def pkg = m.find() ? m.group(1) : null
    def res = new File(dir, 'res')
    def hasRes = res.isDirectory() && res.listFiles().length > 0
    def rtxt = new File(dir, 'R.txt')
    if (pkg && pkg != appPackage && (hasRes || (rtxt.exists() && rtxt.length() > 0))) libPackages << pkg
    if (hasRes) resDirs << res
    // copy <activity .../> or <activity ...>...</activity>, with names made absolute
    (txt =~ /(?s)<activity\b[^>]*?\/>|<activity\b[^>]*?[^\/]>.*?<\/activity>/).each { String act ->
        if (pkg) act = act.replaceAll(/android:name="\.([^"]+)"/, "android:name=\"${pkg}.\$1\"")
        extraActivities << '        ' << act << '\n'
    }
}
// ${applicationId} is Gradle's placeholder; foregroundServiceType "microphone" (API 30) is unknown
// to the API 29 framework-res that aapt v1 reads, so it is left out of the copy aapt gets.
def merged = manifestText.replace('${applicationId}', appPackage).replace(' android:foregroundServiceType="microphone"', '')
if (extraActivities.length() > 0) {
    merged = merged.replaceFirst(/<\/application>/, java.util.regex.Matcher.quoteReplacement(extraActivities.toString() + '    </application>'))
}
def mergedManifest = new File(androidDir, 'AndroidManifest.xml')
if (!mergedManifest.exists() || mergedManifest.getText('UTF-8') != merged) mergedManifest.setText(merged, 'UTF-8')

// ---- 3. aapt: resources.ap_ + R.java ----------------------------------------
def apk = new File(androidDir, 'resources.ap_')
def inputs = [appManifest] + (appRes.isDirectory() ? appRes.listFiles().toList() : []) + resDirs
def newest = 0L
inputs.each { f -> if (f.isDirectory()) { f.eachFileRecurse { newest = Math.max(newest, it.lastModified()) } } else newest = Math.max(newest, f.lastModified()) }
if (!apk.exists() || apk.lastModified() < newest || !rDir.exists()) {
    rDir.deleteDir(); rDir.mkdirs(); apk.delete()
    def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', mergedManifest.absolutePath, '-I', frameworkRes,
               '-J', rDir.absolutePath, '-F', apk.absolutePath]
    if (appRes.isDirectory()) cmd += ['-S', appRes.absolutePath]
    resDirs.each { cmd += ['-S', it.absolutePath] }
    if (libPackages) cmd += ['--extra-packages', libPackages.join(':')]
    log.info("android: aapt with ${resDirs.size()} library res dirs, ${libPackages.size()} extra R packages")
    log.debug(cmd.join(' '))
    // framework-res.apk from Debian is Android 10 (API 29): android:* attributes
    // added later (e.g. android:lStar, API 31, in androidx.core) are unknown to
    // it. Such attributes are dropped from the unpacked library res and the run
    // is retried; each dropped <Styleable>_android_<attr> index is afterwards
    // aliased to <Styleable>_<attr> when the library declares that twin.
    def dropped = new LinkedHashSet<String>()
    def out = '', rc = 1
    for (int attempt = 0; attempt < 20; attempt++) {
        def proc = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
        out = proc.inputStream.text
        rc = proc.waitFor()
        if (rc == 0) break
        def unknown = new LinkedHashSet<String>()
        (out =~ /unable to find attribute android:([A-Za-z0-9_]+)/).each { unknown << it[1] }
        (out =~ /No resource found that matches the given name: attr 'android:([A-Za-z0-9_]+)'/).each { unknown << it[1] }
        unknown.removeAll(dropped)
        if (!unknown) break
        log.warn("android: aapt does not know android:${unknown.join(', android:')} (newer than framework-res.apk); dropping them from library res")
        dropped.addAll(unknown)
        resDirs.each { File res ->
            res.eachDirMatch(~/values.*/) { File vdir ->
                vdir.eachFileMatch(~/.*\.xml/) { File f ->
                    def t = f.getText('UTF-8'), u = t
                    unknown.each { String an ->
                        u = u.replaceAll(/[ \t]*<attr\s+name="android:${an}"[^>]*\/>\s*\n?/, '')
                        u = u.replaceAll(/(?s)[ \t]*<item\s+name="android:${an}"[^>]*>.*?<\/item>\s*\n?/, '')
                    }
                    if (u != t) f.setText(u, 'UTF-8')
                }
            }
        }
    }
    if (rc != 0) {
        throw new IllegalStateException("aapt failed (exit ${rc}):\n${out}\ncommand: ${cmd.join(' ')}")
    }
    if (dropped) {
        rDir.eachFileRecurse { File f ->
            if (f.name != 'R.java') return
            def t = f.getText('UTF-8')
            def add = new StringBuilder()
            dropped.each { String an ->
                (t =~ /public static final int (\w+)_${an}\s*=\s*(\d+);/).each { m ->
                    def name = "${m[1]}_android_${an}"
                    if (!t.contains(" ${name}=") && !t.contains(" ${name} =")) add << "        public static final int ${name} = ${m[2]};\n"
                }
            }
            if (add.length() > 0) {
                f.setText(t.replaceFirst(/public static final class styleable \{\n/, java.util.regex.Matcher.quoteReplacement("public static final class styleable {\n" + add)), 'UTF-8')
            }
        }
    }
    if (out.trim()) log.info(out.trim())
}
if (!project.compileSourceRoots.contains(rDir.absolutePath)) project.addCompileSourceRoot(rDir.absolutePath)

// ---- 4. Robolectric test config ----------------------------------------------
def cfgDir = new File(project.build.testOutputDirectory, 'com/android/tools')
cfgDir.mkdirs()
def cfg = new File(cfgDir, 'test_config.properties')
def p = new Properties()
p.setProperty('android_merged_manifest', mergedManifest.absolutePath)
p.setProperty('android_resource_apk', apk.absolutePath)
p.setProperty('android_custom_package', appPackage)
cfg.withOutputStream { p.store(it, 'written by build/android.groovy') }
// ---- 5. stand-ins for outside code that can't be had here (stubs/java) ----
def stubsJava = new File(project.basedir, 'stubs/java')
if (stubsJava.isDirectory() && !project.compileSourceRoots.contains(stubsJava.absolutePath)) project.addCompileSourceRoot(stubsJava.absolutePath)

// ---- 6. files not compiling yet: compile src/main/java minus build/pending.txt ----
def pendingFile = new File(project.basedir, 'build/pending.txt')
def srcMain = new File(project.basedir, 'src/main/java').canonicalPath
def pending = pendingFile.exists() ? pendingFile.readLines()*.trim().findAll { it && !it.startsWith('#') }.collect { new File(project.basedir, it).canonicalPath } as Set : [] as Set
if (pending && project.compileSourceRoots.contains(srcMain)) {
    def staged = new File(target, 'staged-src')
    staged.deleteDir()
    new File(srcMain).eachFileRecurse { File f ->
        if (f.isFile() && !pending.contains(f.canonicalPath)) {
            def out = new File(staged, f.canonicalPath.substring(srcMain.length() + 1))
            out.parentFile.mkdirs()
            java.nio.file.Files.copy(f.toPath(), out.toPath())
        }
    }
    project.compileSourceRoots.remove(srcMain)
    project.addCompileSourceRoot(staged.absolutePath)
    log.info("android: ${pending.size()} pending files left out of the build")
}
