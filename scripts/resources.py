#!/usr/bin/env python3
"""Build step run by Maven in generate-sources: unpacks the AAR dependencies (classes into
target/classes), makes their resources readable by Debian's aapt (v1), compiles all resources into
target/app.ap_ and writes the R classes (the app's, and one per library package that reads its own R)."""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
aars_dir = os.path.join(target, "aars")
unpacked = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
framework = "/usr/share/android-framework-res/framework-res.apk"
app_pkg = "com.xx.blbl"


def unpack():
    """Unzips each AAR once; its classes go to target/classes, its res to a fixed copy."""
    libs = []
    for name in sorted(os.listdir(aars_dir)):
        if not name.endswith(".aar"):
            continue
        art = name[:-4]
        out = os.path.join(unpacked, art)
        if not os.path.exists(os.path.join(out, ".done")):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(aars_dir, name)) as z:
                z.extractall(out)
            jars = [os.path.join(out, "classes.jar")]
            libdir = os.path.join(out, "libs")
            if os.path.isdir(libdir):
                jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for m in z.namelist():
                            if m.endswith(".class") or m.endswith(".kotlin_module") or m.startswith("META-INF/services/"):
                                z.extract(m, classes)
            if os.path.isdir(os.path.join(out, "res")):
                fix_res(os.path.join(out, "res"))
            open(os.path.join(out, ".done"), "w").close()
        manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
        pkg = re.search(r'package="([^"]+)"', manifest).group(1)
        rtxt = os.path.join(out, "R.txt")
        has_r = os.path.exists(rtxt) and os.path.getsize(rtxt) > 0
        libs.append((art, pkg, os.path.join(out, "res"), rtxt if has_r else None))
    return libs


def fix_res(res):
    """Rewrites the aapt2-only parts of a library's resources into what aapt v1 reads."""
    for d in os.listdir(res):
        if re.search(r"-v(3[1-9]|[4-9]\d)\b", d):
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    values = [os.path.join(res, d, f) for d in os.listdir(res) if d.startswith("values")
              for f in os.listdir(os.path.join(res, d)) if f.endswith(".xml")]
    for path in values:
        for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(path, encoding="utf-8").read(), re.S):
            macros[m.group(1)] = m.group(2).strip()
    ids = set()
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            new = re.sub(r'<macro name="[^"]+">.*?</macro>\s*', "", text, flags=re.S)
            new = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), new)
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr\b[^>]*name="android:[^"]+"[^>]*>',
                         lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), new)
            new = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>',
                         r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
            ids.update(re.findall(r"@\+id/([\w.]+)", new))
            if new != text:
                open(path, "w", encoding="utf-8").write(new)
    if ids:
        os.makedirs(os.path.join(res, "values"), exist_ok=True)
        with open(os.path.join(res, "values", "zz_ids.xml"), "w", encoding="utf-8") as out:
            out.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")


def lstar_package():
    """android:lStar (API 31) is missing from Debian's API 29 framework: a tiny package declares it
    with the id it has in android-all 35."""
    apk = os.path.join(target, "lstar.apk")
    if os.path.exists(apk):
        return apk
    work = os.path.join(target, "lstar")
    os.makedirs(os.path.join(work, "res", "values"), exist_ok=True)
    open(os.path.join(work, "AndroidManifest.xml"), "w").write(
        '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    open(os.path.join(work, "res", "values", "attrs.xml"), "w").write(
        '<resources><attr name="lStar" format="float"/>'
        '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    subprocess.check_call(["aapt", "package", "-f", "-x", "-M", os.path.join(work, "AndroidManifest.xml"),
                           "-S", os.path.join(work, "res"), "-I", framework, "-F", apk])
    return apk


def main():
    os.makedirs(classes, exist_ok=True)
    libs = unpack()
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(base, "src", "main", "res")]
    # aapt v1 wants an id declared before a layout refers to it; aapt2 does not.
    app_ids = os.path.join(target, "app-ids")
    names = set()
    for root, _, files in os.walk(os.path.join(base, "src", "main", "res")):
        for f in files:
            if f.endswith(".xml"):
                names.update(re.findall(r"@\+?id/([\w.]+)", open(os.path.join(root, f), encoding="utf-8").read()))
    os.makedirs(os.path.join(app_ids, "values"), exist_ok=True)
    with open(os.path.join(app_ids, "values", "ids.xml"), "w", encoding="utf-8") as out:
        out.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(names)) + "</resources>\n")
    cmd += ["-S", app_ids]
    for _, _, res, _ in libs:
        if os.path.isdir(res):
            cmd += ["-S", res]
    cmd += ["-I", framework, "-I", lstar_package(), "-J", gen, "-F", os.path.join(target, "app.ap_")]
    if subprocess.call(cmd) != 0:
        sys.exit("aapt failed")
    # The app's R keeps every symbol; library code reads it through its own R, whose nested
    # classes extend the app's (static field lookup follows the superclass).
    rpath = os.path.join(gen, *app_pkg.split("."), "R.java")
    rsrc = open(rpath, encoding="utf-8").read()
    open(rpath, "w", encoding="utf-8").write(rsrc.replace("public static final class", "public static class"))
    types = set(re.findall(r"public static final class (\w+)", rsrc))
    done = {app_pkg}
    for _, pkg, _, rtxt in libs:
        if rtxt is None or pkg in done:
            continue
        done.add(pkg)
        needed = sorted(t for t in {l.split()[1] for l in open(rtxt) if l.strip()} if t in types)
        body = "".join("  public static final class %s extends %s.R.%s {}\n" % (t, app_pkg, t) for t in needed)
        d = os.path.join(gen, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w").write("package %s;\n\npublic final class R {\n%s}\n" % (pkg, body))


main()
