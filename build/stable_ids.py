#!/usr/bin/env python3
"""Writes aapt2's --stable-ids file from the first commit's hand R files, so that every resource
res/ defines keeps the number those files give it. usage: stable_ids.py <java root> <package> <out>"""
import os, re, sys

ROOT, PKG, OUT = sys.argv[1:4]
ID_ALIASES = {'ViewIds', 'IdValues', 'ContactsViewIds', 'Id', 'ResourceId', 'IdRes2', 'id_2', 'StudyAccountIds'}
CLASS = re.compile(r'\bclass\s+(\w+)')
FIELD = re.compile(r'\bint\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;')
ids, seen = {}, {}
for d, _, files in os.walk(ROOT):
    for f in sorted(files):
        if not re.fullmatch(r'R(\.\d+)?\.java', f):
            continue
        typ = None
        for line in open(os.path.join(d, f), encoding='utf-8'):
            m = CLASS.search(line)
            if m and m.group(1) != 'R':
                typ = 'id' if m.group(1) in ID_ALIASES else m.group(1)
            m = FIELD.search(line)
            if m and typ and typ != 'styleable' and '[]' not in line:
                v = int(m.group(2), 0)
                if v >> 24 != 0x7f:
                    continue
                key = (typ, m.group(1))
                if key in ids or v in seen:
                    continue
                ids[key] = v
                seen[v] = key
with open(OUT, 'w') as out:
    for (typ, name), v in sorted(ids.items(), key=lambda kv: kv[1]):
        out.write(f'{PKG}:{typ}/{name} = 0x{v:08x}\n')
