#!/usr/bin/env python3
"""Gives the anim resources of the resource apk the type id 1 that the committed R.java uses.

Debian's aapt (v1) insists that type id 1 is attr, while R.java numbers anim as type 1 and attr
as type 3. So public.xml pins the anims under type 3 and this script swaps types 1 and 3 in
resources.arsc: the type chunks' ids and the two type names in the package's type string pool
("attr" and "anim" are both four letters, so the pool keeps its layout).
Usage: anim_type_id.py APK
"""
import struct, sys, zipfile, os

def swap_types(arsc):
    data = bytearray(arsc)
    pos = struct.unpack_from('<H', data, 2)[0]  # skip the table header
    while pos < len(data):
        ctype, hsize, size = struct.unpack_from('<HHI', data, pos)
        if ctype == 0x0200:  # package
            type_strings = pos + struct.unpack_from('<I', data, pos + 268)[0]
            psize = struct.unpack_from('<I', data, type_strings + 4)[0]
            pool = bytes(data[type_strings:type_strings + psize])
            for a, b in ((b'attr', b'anim'), ('attr'.encode('utf-16-le'), 'anim'.encode('utf-16-le'))):
                if pool.count(a) == 1 and pool.count(b) == 1:
                    i, j = pool.index(a), pool.index(b)
                    pool = bytearray(pool)
                    pool[i:i + len(a)], pool[j:j + len(b)] = b, a
                    data[type_strings:type_strings + psize] = pool
                    break
            else:
                sys.exit('anim_type_id: type names not found')
            c = pos + hsize
            while c < pos + size:
                t, h, s = struct.unpack_from('<HHI', data, c)
                if t in (0x0201, 0x0202) and data[c + 8] in (1, 3):
                    data[c + 8] = 4 - data[c + 8]
                c += s
        pos += size
    return bytes(data)

apk = sys.argv[1]
with zipfile.ZipFile(apk) as z:
    entries = [(i, z.read(i.filename)) for i in z.infolist()]
with zipfile.ZipFile(apk + '.tmp', 'w') as z:
    for info, content in entries:
        if info.filename == 'resources.arsc':
            content = swap_types(content)
        z.writestr(info, content)
os.replace(apk + '.tmp', apk)
