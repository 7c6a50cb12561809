# Writes the video editor's built-in music tracks into src/main/assets as short silent MP3 files
# (one second of MPEG-1 Layer III frames, 44.1 kHz mono 128 kbit/s, every frame silent), named
# "<style name>.mp3" after MaskResources.musicStyleNames. Run from the project's root: python3 tools/music_tracks.py
import re, os
SRC = 'src/main/java/com/jalralin/instashot/data/MaskResources.java'
OUT = 'src/main/assets'
text = open(SRC).read()
body = re.search(r'musicStyleNames\s*=\s*(?:new String\[\]\s*)?\{([^}]*)\}', text).group(1)
names = re.findall(r'"([^"]+)"', body)
# 4-byte header FF FB 90 C0 (sync, MPEG-1, Layer III, no CRC, 128 kbit/s, 44.1 kHz, mono),
# then 17 bytes of side info and main data, all zero: part2_3_length 0 decodes to silence.
FRAME = bytes([0xFF, 0xFB, 0x90, 0xC0]) + bytes(417 - 4)
FRAMES = 39  # 39 * 1152 / 44100 s, about one second
os.makedirs(OUT, exist_ok=True)
for name in names:
    with open(os.path.join(OUT, name + '.mp3'), 'wb') as f:
        f.write(FRAME * FRAMES)
print('%d tracks: %s' % (len(names), ', '.join(names)))
