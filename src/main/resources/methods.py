#!/usr/bin/env python3
# Пишет methods.dat (таблицу типов для ProgramCompiler.loadMethodTable) из methods.txt рядом:
#   python3 methods.py
# Layout: a byte with the number of type slots; per slot its name's length (0 for an empty slot)
# and name, then the fields (a count byte, entries for codes 0, 1, 2 ...) and the methods (a count
# byte, entries for codes 0, -1, -2 ..., the first always empty). An entry: its name's length
# (0 for an empty code) and name, the argument count, the argument type codes, the result type.
import os
import re

here = os.path.dirname(os.path.abspath(__file__))
types = {}  # code -> (name, {member code: (name, argument types, result type)})
with open(os.path.join(here, 'methods.txt'), encoding='ascii') as text:
    for line in text:
        line = line.split('#')[0].strip()
        if line.startswith('type '):
            _, code, type_name = line.split()
            members = {}
            types[int(code)] = (type_name, members)
        elif line:
            code, member_name, args, result = re.match(r'(-?\d+) (\w+)\((.*)\) (\w+)$', line).groups()
            members[int(code)] = (member_name, [a.strip() for a in args.split(',') if a.strip()], result)

codes = {type_name: code for code, (type_name, members) in types.items()}
codes['void'] = 0
# a code byte 0x3C is read as 0, and operation bytes are signed
assert max(types) < 0x3C and all(-128 < c < 128 for _, m in types.values() for c in m)


def counted(text):
    return bytes([len(text)]) + text.encode('ascii')


out = bytearray([max(types) + 1])
for code in range(max(types) + 1):
    if code not in types:
        out.append(0)
        continue
    type_name, members = types[code]
    out += counted(type_name)
    fields = {c: m for c, m in members.items() if c >= 0}
    methods = {-c: m for c, m in members.items() if c < 0}
    for table in (fields, methods):
        count = max(table) + 1 if table else 0
        out.append(count)
        for i in range(count):
            if i not in table:
                out.append(0)
                continue
            member_name, args, result = table[i]
            out += counted(member_name) + bytes([len(args)] + [codes[a] for a in args] + [codes[result]])

with open(os.path.join(here, 'methods.dat'), 'wb') as dat:
    dat.write(out)
