// Runs in phase 'validate' (maven-scripting-plugin, which resolves nothing itself).
// 1. collects the graph of the project's dependencies plus those of the never-active profile
//    'android-dependencies' with Maven's own resolver (POMs only), highest version winning,
// 2. resolves every node; a node whose POM says <packaging>aar</packaging> is fetched as .aar
//    (androidx POMs often name AAR deps without <type>aar</type>, so plain Maven asks for a
//    non-existent .jar) and unpacked to target/aars/<g>_<a>_<v>/,
// 3. replaces the project's dependency list by the flat, conflict-resolved list:
//    jars as themselves (exclusions *:*), AARs as system-scoped classes.jar (+ libs/*.jar).
// Later mojos (kotlin, javac, surefire) then see every AAR's classes on their class paths.
import org.apache.maven.RepositoryUtils
import org.apache.maven.model.Dependency
import org.apache.maven.model.Exclusion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.util.graph.transformer.*
import java.util.zip.ZipFile

// Gradle semantics: the highest version requested anywhere wins. (Maven's nearest-wins fails
// on androidx's exact ranges such as activity-ktx [1.8.0,1.8.0] vs [1.9.3,1.9.3].)
class HighestVersionSelector extends ConflictResolver.VersionSelector {
    void selectVersion(ConflictResolver.ConflictContext ctx) {
        def best = null
        ctx.items.each { it ->
            if (best == null) { best = it; return }
            int c = it.node.version.compareTo(best.node.version)
            if (c > 0 || (c == 0 && it.depth < best.depth)) best = it
        }
        ctx.winner = best
    }
}

def session = new org.apache.maven.plugin.internal.DefaultLegacySupport().session
def system = session.container.lookup(RepositorySystem)
def repos = project.remoteProjectRepositories
def rs = new DefaultRepositorySystemSession(session.repositorySession)
// a POM of a version that loses to a higher one may not be served: skip it rather than fail
rs.artifactDescriptorPolicy = new org.eclipse.aether.util.repository.SimpleArtifactDescriptorPolicy(true, true)
def resolve = { a -> system.resolveArtifact(rs, new ArtifactRequest(a, repos, null)).artifact.file }
def packaging = [:].withDefault { String gav ->
    def (g, a, v) = gav.split(':')
    def pom
    try { pom = resolve(new DefaultArtifact(g, a, '', 'pom', v)) } catch (Exception e) { return 'jar' }  // an unserved loser
    def m = pom.getText('UTF-8') =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/
    m.find() ? m.group(1) : 'jar'
}
// Before conflict resolution: a node typed jar whose POM says aar becomes an aar node, so that
// appcompat:jar:1.2.0 and appcompat:aar:1.7.0 compete as one artifact.
def aarTyper = { node, ctx ->
    def seen = new IdentityHashMap()
    def walk
    walk = { n ->
        if (seen.put(n, true)) return
        def a = n.artifact
        if (a != null && a.extension == 'jar' && !a.classifier && packaging["${a.groupId}:${a.artifactId}:${a.version}"] == 'aar') {
            n.artifact = new DefaultArtifact(a.groupId, a.artifactId, '', 'aar', a.version, [type: 'aar'], (org.eclipse.aether.artifact.ArtifactType) null)
        }
        n.children.each(walk)
    }
    walk(node)
    node
} as org.eclipse.aether.collection.DependencyGraphTransformer
rs.dependencyGraphTransformer = new ChainedDependencyGraphTransformer(aarTyper,
        new ConflictResolver(new HighestVersionSelector(), new JavaScopeSelector(),
                             new SimpleOptionalitySelector(), new JavaScopeDeriver()),
        new JavaDependencyContextRefiner())
def types = rs.artifactTypeRegistry

def req = new CollectRequest()
req.repositories = repos
req.rootArtifact = RepositoryUtils.toArtifact(project.artifact)
def managed = project.dependencyManagement?.dependencies ?: []
def declared = project.dependencies + (project.model.profiles.find { it.id == 'android-dependencies' }?.dependencies ?: [])
declared.each { Dependency d ->
    d = d.clone()
    if (!d.version) {   // Maven injects managed versions only into active dependencies: do it here
        def m = managed.find { it.managementKey == d.managementKey }
        if (!m) throw new RuntimeException("no version for ${d.managementKey}")
        d.version = m.version
        if (!d.scope && m.scope) d.scope = m.scope
    }
    req.addDependency(RepositoryUtils.toDependency(d, types))
}
managed.each { req.addManagedDependency(RepositoryUtils.toDependency(it, types)) }
def root = system.collectDependencies(rs, req).root

def aarRoot = new File(project.build.directory, 'aars')
def nodes = [:]            // key -> [artifact, scope]; breadth-first = AGP-like priority order
def queue = new ArrayDeque(root.children)
while (!queue.isEmpty()) {
    def n = queue.poll()
    def a = n.artifact
    // desktop Compose, skiko and JetBrains' lifecycle ports come in through koin-compose: not for Android
    if (a.groupId ==~ /org\.jetbrains\.(compose|androidx|skiko)(\..*)?/) continue
    def key = "${a.groupId}:${a.artifactId}:${a.classifier}:${a.version}"
    if (!nodes.containsKey(key)) nodes[key] = [a, n.dependency.scope ?: 'compile']
    queue.addAll(n.children)
}
def deps = []
def aarDirs = []
def testAarDirs = []
nodes.values().each { a, scope ->
    boolean isAar = a.extension == 'aar'
    if (isAar) {
        def dir = new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.version}")
        def aar = resolve(new DefaultArtifact(a.groupId, a.artifactId, '', 'aar', a.version))
        if (!new File(dir, '.done').exists() || new File(dir, '.done').lastModified() < aar.lastModified()) {
            dir.deleteDir(); dir.mkdirs()
            new ZipFile(aar).withCloseable { zip ->
                zip.entries().each { e ->
                    if (e.directory) return
                    if (!(e.name ==~ /(classes\.jar|R\.txt|AndroidManifest\.xml|(res|assets|libs)\/.+)/)) return
                    def out = new File(dir, e.name); out.parentFile.mkdirs()
                    out.withOutputStream { o -> o << zip.getInputStream(e) }
                }
            }
            new File(dir, '.done').text = aar.toString()
        }
        (scope == 'test' ? testAarDirs : aarDirs) << dir
        def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
        jars.eachWithIndex { j, i ->
            if (!j.exists()) return
            deps << new Dependency(groupId: a.groupId, artifactId: a.artifactId + (i ? "-libs-${i}" : ''),
                                   version: a.version, type: 'jar', scope: 'system', systemPath: j.absolutePath)
        }
    } else {
        def d = new Dependency(groupId: a.groupId, artifactId: a.artifactId, version: a.version,
                               classifier: a.classifier ?: null, type: a.getProperty('type', a.extension),
                               scope: scope == 'runtime' ? 'compile' : scope)
        d.addExclusion(new Exclusion(groupId: '*', artifactId: '*'))
        deps << d
    }
}
def androidAll = nodes.values().find { a, scope -> a.artifactId == 'android-all' }
if (androidAll) project.properties['android.allJar'] = resolve(androidAll[0]).absolutePath
project.model.dependencies = deps
project.dependencyArtifacts = null   // makes Maven resolve again, from the new list, for the next mojo
// AAR folders (main first, then test-only), in breadth-first dependency order, for the aapt step
project.properties['android.aarDirs'] = (aarDirs + testAarDirs)*.absolutePath.join(File.pathSeparator)

// The Compose compiler plugin is published only for kotlin-compiler-embeddable (IntelliJ classes
// relocated to org.jetbrains.kotlin.com.intellij); kotlin-maven-plugin runs the unrelocated
// kotlin-compiler. Undo the relocation with ASM into target/kotlin-plugins/ (-Xplugin in the POM).
def composeJar = resolve(new DefaultArtifact('org.jetbrains.kotlin', 'kotlin-compose-compiler-plugin-embeddable', 'jar', project.properties['kotlin.version']))
def unshaded = new File(project.build.directory, 'kotlin-plugins/compose-compiler-plugin.jar')
if (!unshaded.exists() || unshaded.lastModified() < composeJar.lastModified()) {
    unshaded.parentFile.mkdirs()
    def remapper = new org.objectweb.asm.commons.Remapper() {
        String map(String name) { name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring(21) : name }
    }
    new java.util.jar.JarFile(composeJar).withCloseable { jar ->
        new java.util.zip.ZipOutputStream(new FileOutputStream(unshaded)).withCloseable { out ->
            jar.entries().each { e ->
                byte[] bytes = jar.getInputStream(e).bytes
                if (e.name.endsWith('.class')) {
                    def w = new org.objectweb.asm.ClassWriter(0)
                    new org.objectweb.asm.ClassReader(bytes).accept(new org.objectweb.asm.commons.ClassRemapper(w, remapper), 0)
                    bytes = w.toByteArray()
                }
                out.putNextEntry(new java.util.zip.ZipEntry(e.name)); out.write(bytes); out.closeEntry()
            }
        }
    }
}
log.info("aar-deps: ${deps.size()} dependencies, ${aarDirs.size()} main AARs, ${testAarDirs.size()} test-only AARs")
return null
