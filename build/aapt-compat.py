"""Rewrites, in an unpacked AAR, the resource syntax that Debian's aapt (v1, API 29) does not accept."""
import os, re, shutil, sys

res = os.path.join(sys.argv[1], 'res')
if os.path.isdir(res):
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    for d in os.listdir(res):
        values = d.split('-')[0] == 'values'
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if not f.endswith('.xml'):
                continue
            t = open(path, encoding='utf-8').read()
            o = t
            if values:
                t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
                t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
                t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
                t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
                if 'android:lStar' in t:
                    t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar"/>')
                    if '<declare-styleable' in t and '<attr name="android_lStar" format' not in t:
                        t = t.replace('<resources>', '<resources>\n<attr name="android_lStar" format="float"/>', 1)
                    t = re.sub(r'<item name="android:lStar">[^<]*</item>', '', t)
            else:
                t = t.replace('"@id/', '"@+id/')
                t = re.sub(r'\s+android:lStar="[^"]*"', '', t)
            if t != o:
                open(path, 'w', encoding='utf-8').write(t)
