#!/usr/bin/env python3
"""Writes values/public.xml that pins each resource defined under res/ to its number in the first commit's R.java.

Usage: public_xml.py R.java RES_DIR OUT_RES_DIR
aapt then gives exactly R.java's numbers, so R.java stays the one R of com.bradavia.yh.
"""
import os
import re
import sys

r_java, res, out = sys.argv[1:4]

numbers = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r"public static final int (\w+)=(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        numbers[(kind, m.group(1))] = m.group(2)

VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "bool": "bool",
              "integer": "integer", "array": "array", "string-array": "array", "integer-array": "array",
              "attr": "attr", "drawable": "drawable", "plurals": "plurals"}
defined = set()
for folder in sorted(os.listdir(res)):
    kind = folder.split("-")[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        text = open(os.path.join(res, folder, name), encoding="utf-8", errors="replace").read() \
            if name.endswith(".xml") else ""
        if kind == "values":
            for tag, typ, value in re.findall(r'<(\w[\w-]*)\s+(?:type="(\w+)"\s+)?name="([\w.:]+)"', text):
                if tag == "item" and typ:
                    defined.add((typ, value))
                elif tag in VALUE_TAGS and not value.startswith("android:"):
                    defined.add((VALUE_TAGS[tag], value.replace(".", "_")))
        else:
            defined.add((kind, name.split(".")[0]))
        for value in re.findall(r'@\+id/(\w+)', text):
            defined.add(("id", value))

os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for typ, name in sorted(defined):
        if (typ, name) in numbers:
            if typ == "id":
                f.write(f'    <item type="id" name="{name}"/>\n')
            f.write(f'    <public type="{typ}" name="{name}" id="{numbers[(typ, name)]}"/>\n')
    f.write("</resources>\n")
