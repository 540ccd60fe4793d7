// Runs in phase 'validate'. The build compiles target/src-included, a tree of links to every
// .kt and .java file under src/main/java and stubs/src whose path (relative to that root) does
// not start with an entry of the pom's <build.excludes> list. That list holds the sources that
// don't compile yet; the tree's R.java files always stay out (aapt.groovy writes the full R).
import java.nio.file.*

def base = project.basedir.toPath()
def out = Paths.get(project.build.directory, 'src-included')
def session = new org.apache.maven.plugin.internal.DefaultLegacySupport().session
def excludes = (session.userProperties['build.excludes'] ?: project.properties['build.excludes'] ?: '').split(/\s+/).findAll { it && !it.startsWith('#') }
if (Files.exists(out)) out.toFile().deleteDir()
int n = 0
['src/main/java', 'stubs/src'].each { rootName ->
    def root = base.resolve(rootName)
    if (!Files.isDirectory(root)) return
    Files.walk(root).withCloseable { s -> s.filter { Files.isRegularFile(it) }.forEach { Path f ->
        def rel = root.relativize(f).toString().replace('\\', '/')
        if (!(rel ==~ /.*\.(kt|java)/)) return
        if (rootName == 'src/main/java' && f.fileName.toString() == 'R.java') return
        if (excludes.any { rel.startsWith(it) }) return
        def link = out.resolve(rootName.replace('/', '_')).resolve(rel)
        Files.createDirectories(link.parent)
        Files.createSymbolicLink(link, f.toAbsolutePath())
        n++
    } }
}
log.info("sources: ${n} files in the build, ${excludes.size()} excluded paths")
return null
