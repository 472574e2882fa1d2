"""Merges the libraries' manifests into the app's (aapt merges none): permissions, and the components and
meta-data of each library's <application>, with ${applicationId} set to the app's package."""
import os, re, sys

app, out, libs = sys.argv[1], sys.argv[2], sys.argv[3:]
text = open(app, encoding='utf-8').read()
package = re.search(r'package="([^"]+)"', text).group(1)
names = set(re.findall(r'android:name="([^"]+)"', text))
perms, parts, index = [], [], {}
for lib in libs:
    path = os.path.join(lib, 'AndroidManifest.xml')
    if not os.path.exists(path):
        continue
    t = open(path, encoding='utf-8').read().replace('${applicationId}', package)
    t = re.sub(r'<!--.*?-->', '', t, flags=re.S)
    t = re.sub(r'\s+tools:[\w]+="[^"]*"', '', t)
    for m in re.finditer(r'<(uses-permission)\s[^>]*?/>', t):
        n = re.search(r'android:name="([^"]+)"', m.group(0)).group(1)
        if n not in names:
            names.add(n); perms.append(m.group(0))
    body = re.search(r'<application[^>]*?(?:/>|>(.*?)</application>)', t, re.S)
    if not body or not body.group(1):
        continue
    for m in re.finditer(r'<(activity|service|receiver|provider|meta-data|uses-library|activity-alias)\b[^>]*?(?:/>|>.*?</\1>)', body.group(1), re.S):
        n = re.search(r'android:name="([^"]+)"', m.group(0))
        if n and n.group(1) in index:  # same component in several libraries: its meta-data merge
            i, end = index[n.group(1)], '</%s>' % m.group(1)
            extra = [d for d in re.findall(r'<meta-data\b[^>]*?/>', m.group(0)) if d not in parts[i]]
            if extra and parts[i].endswith(end):
                parts[i] = parts[i][:-len(end)] + '\n'.join(extra) + end
            continue
        if n and n.group(1) in names:
            continue
        if n:
            names.add(n.group(1)); index[n.group(1)] = len(parts)
        parts.append(m.group(0))
text = text.replace('<application', '\n    '.join(perms) + '\n    <application', 1)
text = text.replace('</application>', '\n        '.join(parts) + '\n    </application>', 1)
open(out, 'w', encoding='utf-8').write(text)
