// Runs in phase 'generate-sources' after aar-deps.groovy.
// One aapt (v1) run over the app's res plus every AAR's res writes the resource APK
// target/resources.ap_ (for Robolectric) and the final symbol table target/aapt/R.txt,
// from which R.java is generated for the app, for every library package (only the symbols
// in that AAR's R.txt) and for every package with an R.java in the tree. Those R.java files
// only hold part of what the code uses; the numbers they give are pinned by a public.xml
// written from them, and this script fails if aapt disagrees.
//
// aapt v1 (Android 10) predates some of what today's AARs hold, so each AAR's res is first
// copied to target/aapt-res/ with: <id name=x/> -> <item type="id" name=x/>; <macro>s
// inlined and removed; repeated <attr> in one <declare-styleable> dropped; format= dropped
// from android: attrs in styleables; <dimen>30%</dimen> -> fraction <item>; "@id/ -> "@+id/ outside values/. Framework
// resources newer than API 29's framework-res.apk (android:attr/lStar, android:color/system_*)
// go into a small stand-in "android" package (target/aapt/android-supplement.apk, built with
// aapt -x) whose ids are read from android-all's android.R classes; aapt takes it as a 2nd -I.
import java.util.regex.Matcher

def base = project.basedir
def target = new File(project.build.directory)
def aarDirs = (project.properties['android.aarDirs'] ?: '').split(File.pathSeparator).findAll().collect { new File(it) }
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
def work = new File(target, 'aapt'); work.mkdirs()
def run = { List cmd ->
    def p = cmd.execute(); def out = new StringBuffer(); p.waitForProcessOutput(out, out)
    if (p.exitValue() != 0) throw new RuntimeException("failed: ${cmd.take(3).join(' ')} ...\n" + out)
    out.toString()
}
def pkgOf = { File m -> (m.text =~ /package\s*=\s*"([^"]+)"/)[0][1] }
def appPkg = pkgOf(manifest)
def isValues = { File f -> f.parentFile.name ==~ /values(-.*)?/ }

// --- 1. normalise AAR resources for aapt v1 ---
def macros = [:]
aarDirs.each { d ->
    def res = new File(d, 'res'); if (!res.directory) return
    res.eachDir { dir -> if (dir.name ==~ /values(-.*)?/) dir.eachFileMatch(~/.*\.xml/) { f ->
        def t = f.getText('UTF-8')
        if (t.contains('<macro')) (t =~ /<macro\s+name="([^"]+)"\s*>([^<]*)<\/macro>/).each { m -> macros[m[1]] = m[2].trim() }
    } }
}
def fixXml = { File f, String t ->
    if (isValues(f)) {
        t = t.replaceAll(/(?s)<macro\b[^>]*>.*?<\/macro>/, '')
        t = t.replaceAll(/<id(\s+name="[^"]+")\s*\/>/, '<item type="id"$1/>')
        t = t.replaceAll(/<id(\s+name="[^"]+")\s*><\/id>/, '<item type="id"$1/>')
        t = t.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*(-?[\d.]+%p?)\s*<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
        // a framework attr inside a styleable must not carry a format (aapt v1: "already defined")
        t = t.replaceAll(/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/, '<attr name="$1"')
        t = t.replaceAll(/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/, '<attr name="$1"')
        if (t.contains('<declare-styleable')) {
            t = t.replaceAll(/(?s)<declare-styleable\b.*?<\/declare-styleable>/) { String block ->
                def seen = new HashSet()
                Matcher.quoteReplacement(block.replaceAll(/(?s)<attr\s+name="([^"]+)"([^>]*?)(\/?)>/) { all, name, rest, close ->
                    (!seen.add(name) && close == '/') ? '' : Matcher.quoteReplacement(all)
                })
            }
        }
    }
    else t = t.replace('"@id/', '"@+id/')    // aapt v1 wants @+id at an id's first (forward) use
    if (t.contains('@macro/')) t = t.replaceAll(/@macro\/([A-Za-z0-9_.]+)/) { all, n ->
        def v = macros[n]; while (v?.startsWith('@macro/')) v = macros[v.substring(7)]
        Matcher.quoteReplacement(v ?: all)
    }
    t
}
def normRoot = new File(target, 'aapt-res')
def libResDirs = aarDirs.collect { d ->
    def src = new File(d, 'res'); if (!src.directory) return null
    def dst = new File(normRoot, d.name + '/res'); def done = new File(normRoot, d.name + '/.done')
    if (!done.exists()) {
        dst.deleteDir()
        src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
            def out = new File(dst, src.toPath().relativize(f.toPath()).toString()); out.parentFile.mkdirs()
            if (f.name.endsWith('.xml')) out.setText(fixXml(f, f.getText('UTF-8')), 'UTF-8') else out.bytes = f.bytes
        }
        done.text = 'ok'
    }
    dst
}.findAll()

// --- 2. stand-in "android" package for framework resources newer than framework-res.apk ---
def fwNames = new File(work, 'framework-names.txt')
if (!fwNames.exists()) fwNames.text = (run(['aapt', 'dump', 'resources', frameworkRes]) =~ /spec resource 0x\w+ android:(\w+\/[\w.]+)/).collect { it[1] }.toSet().join('\n')
def known = fwNames.readLines().toSet()
def wanted = new TreeSet()
(libResDirs + [new File(base, 'src/main/res')]).each { r -> if (r.directory) r.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    if (!f.name.endsWith('.xml')) return
    def t = f.getText('UTF-8')
    (t =~ /@android:(\w+)\/([\w.]+)/).each { wanted << (it[1] + "/" + it[2]) }
    (t =~ /\?android:(?:attr\/)?([\w.]+)/).each { wanted << ("attr/" + it[1]) }
    (t =~ /name="android:([\w.]+)"/).each { wanted << ("attr/" + it[1]) }
} }
def missing = wanted.findAll { !known.contains(it) }
def includes = [frameworkRes]
if (missing) {
    def allJar = project.properties['android.allJar']
    def cl = new URLClassLoader([new File(allJar).toURI().toURL()] as URL[], (ClassLoader) null)
    def xml = new StringBuilder('<resources>\n')
    missing.each { String tn ->
        def (type, name) = tn.split('/')
        int id
        try { id = cl.loadClass("android.R\$${type}").getField(name.replace('.', '_')).getInt(null) }
        catch (Throwable e) { log.warn("aapt: android:${tn} is neither in framework-res.apk nor android-all"); return }
        xml << "  <public type=\"${type}\" name=\"${name}\" id=\"${String.format('0x%08x', id)}\"/>\n"
        switch (type) {
            case 'attr': xml << "  <attr name=\"${name}\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n"; break
            case 'color': xml << "  <color name=\"${name}\">#00000000</color>\n"; break
            case 'dimen': xml << "  <dimen name=\"${name}\">0dp</dimen>\n"; break
            case 'style': xml << "  <style name=\"${name}\"/>\n"; break
            default: xml << "  <item type=\"${type}\" name=\"${name}\">0</item>\n"
        }
    }
    xml << '</resources>\n'
    def supp = new File(work, 'android-supplement'); supp.deleteDir(); new File(supp, 'res/values').mkdirs()
    new File(supp, 'AndroidManifest.xml').text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
    new File(supp, 'res/values/values.xml').text = xml.toString()
    def apk = new File(work, 'android-supplement.apk')
    run(['aapt', 'package', '-f', '-x', '-M', new File(supp, 'AndroidManifest.xml').path, '-S', new File(supp, 'res').path, '-F', apk.path])
    includes << apk.path
}

// --- 3. the app's res, plus values/public.xml pinning every id that a tree R.java gives (for the
// resources that exist), so that numbers written in the code keep their meaning ---
def treeRs = []
new File(base, 'src/main/java').eachFileRecurse(groovy.io.FileType.FILES) { if (it.name == 'R.java') treeRs << it }
def treeIds = [:]                         // "type name" -> id
def treeNames = [:]                       // package -> set of "type name"
treeRs.each { f ->
    def t = f.text
    def pkg = (t =~ /package\s+([\w.]+)\s*;/)[0][1]
    def set = treeNames.computeIfAbsent(pkg) { new LinkedHashSet() }
    // each inner class's body runs to its matching brace (constructors and int[] initialisers
    // hold braces of their own)
    def cm = t =~ /static\s+final\s+class\s+(\w+)\s*\{/
    while (cm.find()) {
        def type = cm.group(1); int i = cm.end(), depth = 1
        while (depth > 0) { def c = t.charAt(i++); if (c == '{' as char) depth++ else if (c == '}' as char) depth-- }
        (t.substring(cm.end(), i) =~ /int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;/).each { a2, name, val ->
            treeIds[type + ' ' + name] = Long.decode(val); set << (type + ' ' + name)
        }
    }
}
def appRes = new File(base, 'src/main/res')
def defined = new HashSet()
def resNames = [:]                        // "type field_name" -> the resource's own name, which may hold dots
if (appRes.directory) appRes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def dir = f.parentFile.name.split('-')[0]
    if (dir == 'values') {
        def t = f.getText('UTF-8')
        (t =~ /<(string|color|dimen|bool|integer|style|array|string-array|integer-array|attr|plurals|fraction|declare-styleable)\s+name="([^"]+)"/).each { all, tag, name ->
            def type = [('string-array'): 'array', ('integer-array'): 'array', ('declare-styleable'): 'styleable'][tag] ?: tag
            def key = type + ' ' + name.replace('.', '_')
            defined << key
            // where both forms stand, the R field names the one without dots
            if (!name.contains('.') || !resNames.containsKey(key)) resNames[key] = name
        }
        (t =~ /<item\s+[^>]*?type="(\w+)"[^>]*?name="([^"]+)"|<item\s+[^>]*?name="([^"]+)"[^>]*?type="(\w+)"/).each { all, t1, n1, n2, t2 ->
            defined << ((t1 ?: t2) + ' ' + (n1 ?: n2))
        }
    } else defined << (dir + ' ' + f.name.replaceFirst(/\..*$/, ''))
    if (f.name.endsWith('.xml')) (f.getText('UTF-8') =~ /@\+id\/(\w+)/).each { defined << ('id ' + it[1]) }
}
def byPkg = new LinkedHashMap<String, Set<String>>()
def libSyms = new HashSet()
aarDirs.each { d ->
    def m = new File(d, 'AndroidManifest.xml'); def rtxt = new File(d, 'R.txt')
    if (!m.exists() || !rtxt.exists()) return
    def pkg = pkgOf(m); if (pkg == appPkg) return
    def set = byPkg.computeIfAbsent(pkg) { new LinkedHashSet() }
    rtxt.eachLine { l -> def mm = l =~ /^int(?:\[\])? (\w+) (\w+) /; if (mm.find()) { set << (mm.group(1) + ' ' + mm.group(2)); libSyms << (mm.group(1) + ' ' + mm.group(2)) } }
}
libResDirs.each { r -> def v = new File(r, 'values/values.xml'); if (v.file) (v.getText('UTF-8') =~ /<style\s+name="([^"]+)"/).each { all, n -> resNames.putIfAbsent('style ' + n.replace('.', '_'), n) } }
def pinnable = defined + libSyms
// aapt v1 insists that attr is the package's first type (0x7f01...; "First type is not attr!").
// A tree R.java made by newer tools may give another type that number (anim 0x7f01) and attr a
// later one (0x7f04); such types are left unpinned, and their numbers are not checked below.
def typeByte = { long v -> (int) ((v >> 16) & 0xff) }
def unpinned = treeIds.findAll { k, v -> !k.startsWith('styleable ') }.collect { k, v -> [k.split(' ')[0], typeByte(v)] }
        .findAll { t, b -> (t == 'attr') != (b == 1) }.collect { it[0] }.toSet()
if (unpinned) log.warn("aapt: not pinning types ${unpinned.sort()} (aapt v1 needs attr as type 0x01)")
pinnable = pinnable.findAll { !unpinned.contains(it.split(' ')[0]) }.toSet()
def appResCopy = new File(work, 'app-res'); appResCopy.deleteDir()
if (appRes.directory) appRes.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def out = new File(appResCopy, appRes.toPath().relativize(f.toPath()).toString()); out.parentFile.mkdirs(); out.bytes = f.bytes
}
new File(appResCopy, 'values').mkdirs()
def pub = new StringBuilder('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
treeIds.findAll { k, v -> pinnable.contains(k) }.sort { it.value }.each { k, v ->
    def (type, name) = k.split(' ')
    pub << "  <public type=\"${type}\" name=\"${resNames[k] ?: name}\" id=\"${String.format('0x%08x', v)}\"/>\n"
    // an id first made by a library's layout (@+id) is not yet known when public.xml is read
    if (type == 'id' && !defined.contains(k)) pub << "  <item type=\"id\" name=\"${name}\"/>\n"
}
new File(appResCopy, 'values/public.xml').text = pub.append('</resources>\n').toString()

// --- 4. the real aapt run (app res first = highest priority, then AARs breadth-first) ---
def scratch = new File(work, 'app-r'); scratch.deleteDir(); scratch.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-crunch',
           '-M', manifest.path, '-F', new File(target, 'resources.ap_').path,
           '-J', scratch.path, '--output-text-symbols', work.path]
includes.each { cmd += ['-I', it] }
([appResCopy] + libResDirs).each { if (it.directory) cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets'); if (assets.directory) cmd += ['-A', assets.path]
run(cmd)

// --- 5. R classes, as AGP makes them: the app package gets every symbol; each library package
// only those its own R.txt lists; each package with an R.java in the tree (the project's
// modules) the project's own symbols. All values come from the final table
// (target/aapt/R.txt). ---
def finalSyms = [:]                       // "type name" -> [javaType, value]
new File(work, 'R.txt').eachLine { l ->
    def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m.matches()) finalSyms[m.group(2) + ' ' + m.group(3)] = [m.group(1), m.group(4)]
}
treeIds.each { k, v ->
    // styleable numbers are indexes ordered by attr id, so they move with unpinned attrs
    def t = k.split(' ')[0]
    if (unpinned.contains(t) || (t == 'styleable' && unpinned.contains('attr'))) return
    def f = finalSyms[k]
    if (f != null && Long.decode(f[1]) != v) throw new RuntimeException("R.${k.replace(' ', '.')} = ${v} in the tree but aapt gave ${f[1]}")
}
def gen = new File(target, 'generated-sources/aapt'); gen.deleteDir(); gen.mkdirs()
def own = finalSyms.keySet().findAll { !libSyms.contains(it) || defined.contains(it) }
byPkg[appPkg] = finalSyms.keySet()
treeNames.each { pkg, names -> if (pkg != appPkg) byPkg[pkg] = new LinkedHashSet(own + names) }
int fields = 0
byPkg.each { pkg, syms ->
    if (syms.isEmpty()) return
    def types = new TreeMap<String, List>()
    syms.each { k -> def f = finalSyms[k]; if (f) types.computeIfAbsent(k.split(' ')[0]) { [] } << [k.split(' ')[1], f] }
    def src = new StringBuilder("/* generated by build/aapt.groovy from target/aapt/R.txt */\npackage ${pkg};\n\npublic final class R {\n")
    types.each { type, list ->
        src << "  public static final class ${type} {\n"
        list.each { name, f ->
            fields++
            if (f[0] == 'int[]') src << "    public static int[] ${name} = ${f[1]};\n"
            else src << "    public static final int ${name} = ${f[1]};\n"
        }
        src << "  }\n"
    }
    src << "}\n"
    def out = new File(gen, pkg.replace('.', '/') + '/R.java'); out.parentFile.mkdirs(); out.text = src.toString()
}
project.addCompileSourceRoot(gen.path)
log.info("aapt: ${libResDirs.size() + 1} res dirs, R for ${byPkg.size()} packages (${fields} fields), ${missing.size()} framework names supplied")
return null
