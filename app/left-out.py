#!/usr/bin/env python3
"""Keeps app/left-out.txt: the sources that don't compile yet, left out of the build.

  python3 app/left-out.py            recompute the list: compile everything, drop the files with errors, repeat
  python3 app/left-out.py --check [--only PREFIX ...]
                                     one pass over every source; print the errors (of the files under PREFIX)
  --build-dir DIR                    work in DIR instead of app/target (for several people at once)
  --list FILE                        write the list to FILE instead of app/left-out.txt
                                     (then: mvn test -f app/pom.xml -Dbuild.dir=DIR -Dleft.out=FILE)
Pieces (A.2.java ...) are always left out; they belong in A.java."""
import argparse, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ROOTS = ['001_com/src/main/java', '002_com/src/main/java', 'stubs/src/main/java']
PIECE = re.compile(r'\.\d+\.java$')
ERR = re.compile(r'^(/[^:]+\.java):\d+: error:')

ap = argparse.ArgumentParser()
ap.add_argument('--check', action='store_true')
ap.add_argument('--only', nargs='*', default=[])
ap.add_argument('--build-dir', default=os.path.join(ROOT, 'app', 'target'))
ap.add_argument('--list', default=os.path.join(ROOT, 'app', 'left-out.txt'))
a = ap.parse_args()
bd = os.path.abspath(a.build_dir)

r = subprocess.run(['mvn', '-q', '-o', '-f', os.path.join(ROOT, 'app', 'pom.xml'), 'generate-sources',
                    '-Dbuild.dir=' + bd], capture_output=True, text=True)
if r.returncode:
    sys.exit('generate-sources failed:\n' + r.stdout[-6000:] + r.stderr[-3000:])
cp = open(os.path.join(bd, 'classpath.txt')).read().strip()

sources = []
for d in ROOTS:
    for base, _, files in os.walk(os.path.join(ROOT, d)):
        sources += [os.path.join(base, f) for f in files if f.endswith('.java') and not PIECE.search(f)]
rsrc = [os.path.join(b, f) for b, _, fs in os.walk(os.path.join(bd, 'generated-sources', 'r')) for f in fs]

def javac(files):
    out = os.path.join(bd, 'left-out-classes')
    os.makedirs(out, exist_ok=True)
    argfile = os.path.join(bd, 'left-out-sources.txt')
    with open(argfile, 'w') as f:
        f.write('\n'.join('"%s"' % s for s in files + rsrc))
    p = subprocess.run(['javac', '-proc:none', '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-implicit:none',
                        '-Xmaxerrs', '1000000', '-XDshould-stop.ifError=FLOW', '-sourcepath', '', '-cp', cp,
                        '-d', out, '@' + argfile], capture_output=True, text=True)
    return p.stdout + p.stderr

rel = lambda p: os.path.relpath(p, ROOT)
if a.check:
    text = javac(sources)
    keep, shown, bad = False, [], set()
    for line in text.splitlines():
        m = ERR.match(line)
        if m:
            bad.add(rel(m.group(1)))
            keep = not a.only or any(rel(m.group(1)).startswith(o) for o in a.only)
        if keep:
            shown.append(line)
    print('\n'.join(shown))
    mine = [b for b in bad if not a.only or any(b.startswith(o) for o in a.only)]
    print('%d files with errors (%d of them under --only)' % (len(bad), len(mine)))
    sys.exit(0)

left = set()
files = list(sources)
while True:
    text = javac(files)
    bad = {m.group(1) for m in map(ERR.match, text.splitlines()) if m}
    bad = {b for b in bad if b in set(files)}
    if not bad:
        if 'error' in text and not text.strip().endswith('warnings'):
            print(text[-3000:])
        break
    print('%d files with errors, %d left' % (len(bad), len(files) - len(bad)), flush=True)
    left |= bad
    files = [f for f in files if f not in bad]
pieces = [os.path.join(b, f) for d in ROOTS for b, _, fs in os.walk(os.path.join(ROOT, d)) for f in fs if PIECE.search(f)]
with open(a.list, 'w') as f:
    f.write(''.join(rel(p) + '\n' for p in sorted(left | set(pieces))))
print('compiles: %d files; left out: %d' % (len(files), len(left) + len(pieces)))
