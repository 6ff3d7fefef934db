#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AAR libraries that
dependency:copy-dependencies put in target/aars, and the first time each one is unpacked puts its
classes in target/classes and rewrites its resources for Debian's aapt (aapt1); then runs aapt
once to make the resource table target/resources.ap_ and the R classes of the app and of every
library package.
The app's R goes to target/generated-sources/r for Maven to compile; the libraries' R classes
(the same ids) are compiled here into target/classes, and only when the resources changed.

Usage: build_resources.py <project dir>
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(aar, dest):
    if os.path.isdir(dest):
        return
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)


def extract_classes(jar, classes):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith('.class') and not name.startswith('META-INF/'):
                z.extract(name, classes)


def read(path):
    with open(path, encoding='utf-8') as f:
        return f.read()


def write(path, text):
    with open(path, 'w', encoding='utf-8') as f:
        f.write(text)


def rewrite_res(res):
    """The rewrites aapt1 needs on resources written for aapt2."""
    for d in glob.glob(os.path.join(res, '*')):
        m = re.search(r'-v(\d+)(-|$)', os.path.basename(d))
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(d)
    files = [f for f in glob.glob(os.path.join(res, '*', '*.xml'))]
    texts = {f: read(f) for f in files}
    macros = {}
    for f, t in texts.items():
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t):
            macros[name] = value
        texts[f] = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
    for _ in range(5):
        for f, t in texts.items():
            texts[f] = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
    for f, t in texts.items():
        if os.path.basename(os.path.dirname(f)).startswith('values'):
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<id name="([^"]+)">[^<]*</id>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', t)
            t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', t)
            t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            t = t.replace('<dimen name="m3_fab_corner_size">30%</dimen>',
                          '<item name="m3_fab_corner_size" type="dimen" format="fraction">30%</item>')
            t = re.sub(r'<declare-styleable name="[^"]+">.*?</declare-styleable>', dedupe_styleable, t,
                       flags=re.S)
        else:
            t = t.replace('"@id/', '"@+id/')
        write(f, t)


def dedupe_styleable(m):
    seen = set()

    def keep(a):
        name = a.group(1)
        if name in seen:
            return ''
        seen.add(name)
        return a.group(0)
    return re.sub(r'<attr name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', keep, m.group(0), flags=re.S)


def main():
    base = os.path.abspath(sys.argv[1])
    target = os.path.join(base, 'target')
    classes = os.path.join(target, 'classes')
    unpacked = os.path.join(target, 'aar-unpacked')
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(unpacked, name)
        fresh = not os.path.isdir(dest)
        unpack(aar, dest)
        res = os.path.join(dest, 'res')
        if fresh:
            for jar in [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar')):
                if os.path.exists(jar):
                    extract_classes(jar, classes)
            if os.path.isdir(res):
                rewrite_res(res)
        package = re.search(r'package="([^"]+)"', read(os.path.join(dest, 'AndroidManifest.xml'))).group(1)
        packages.append(package)
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
    app_res = os.path.join(base, 'src', 'main', 'res')
    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    assets = os.path.join(base, 'src', 'main', 'assets')
    digest = hashlib.sha1()
    for path in sorted(glob.glob(os.path.join(app_res, '**', '*'), recursive=True)
                       + glob.glob(os.path.join(assets, '**', '*'), recursive=True)) + [manifest]:
        if os.path.isfile(path):
            digest.update(path.encode() + open(path, 'rb').read())
    digest.update(' '.join(res_dirs).encode())
    stamp = os.path.join(target, 'resources.stamp')
    gen = os.path.join(target, 'generated-sources', 'r')
    app_r = os.path.join(gen, 'net', 'soltarel', 'littlefairy', 'R.java')
    if os.path.exists(stamp) and read(stamp) == digest.hexdigest() and os.path.exists(app_r):
        return
    all_r = os.path.join(target, 'r-all')
    shutil.rmtree(all_r, ignore_errors=True)
    os.makedirs(all_r)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-S', app_res]
    for r in res_dirs:
        cmd += ['-S', r]
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    cmd += ['-I', FRAMEWORK, '-J', all_r, '-F', os.path.join(target, 'resources.ap_'),
            '--extra-packages', ':'.join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    library_r = [f for f in glob.glob(os.path.join(all_r, '**', 'R.java'), recursive=True)
                 if os.path.relpath(f, all_r) != os.path.join('net', 'soltarel', 'littlefairy', 'R.java')]
    subprocess.run(['javac', '-nowarn', '--release', '17', '-J-Xmx2g', '-d', classes] + library_r, check=True)
    os.makedirs(os.path.dirname(app_r), exist_ok=True)
    shutil.copyfile(os.path.join(all_r, 'net', 'soltarel', 'littlefairy', 'R.java'), app_r)
    write(stamp, digest.hexdigest())


if __name__ == '__main__':
    main()
