"""Writes an R class for each library package with resources: the library's own symbols (its R.txt) with the
final ids that aapt gave them (the app's R.txt)."""
import os, re, sys

final_txt, out, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
final = {}
for line in open(final_txt, encoding='utf-8'):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    final[(typ, name)] = (kind, value)
done = set()
for lib in libs:
    rtxt, manifest = os.path.join(lib, 'R.txt'), os.path.join(lib, 'AndroidManifest.xml')
    if not os.path.exists(rtxt) or not os.path.exists(manifest) or os.path.getsize(rtxt) == 0:
        continue
    package = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    if package in done or package == 'nl.weldeno.slappshot':
        continue
    done.add(package)
    classes = {}
    for line in open(rtxt, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) < 4 or (parts[1], parts[2]) not in final:
            continue
        kind, value = final[(parts[1], parts[2])]
        decl = ('public static int[] %s = %s;' % (parts[2], value)) if kind == 'int[]' \
            else ('public static int %s = %s;' % (parts[2], value))
        classes.setdefault(parts[1], []).append(decl)
    folder = os.path.join(out, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for typ, decls in classes.items():
            f.write('    public static final class %s {\n        %s\n    }\n' % (typ, '\n        '.join(decls)))
        f.write('}\n')
