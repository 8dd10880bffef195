#!/usr/bin/env bash
# Writes an R class for each library named as package=path/to/R.txt into the folder $1. AARs
# carry R.txt, often with every id 0: each id gets a unique value here (package byte 0x70 + the
# library's place in the list), while styleable arrays and indexes keep what R.txt says.
set -euo pipefail
out=$1; shift
lib=0
for spec in "$@"; do
  pkg=${spec%%=*} txt=${spec#*=}
  dir="$out/${pkg//.//}"
  mkdir -p "$dir"
  sort -s -k2,2 "$txt" | awk -v pkg="$pkg" -v lib=$lib '
    BEGIN { print "package " pkg ";\n\npublic final class R {" }
    $2 != type { if (type != "") print "  }"; type = $2; types++; n = 0; print "  public static final class " type " {" }
    { value = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
      if ($1 == "int[]") value = "new int[] " value
      else if (type != "styleable") value = sprintf("0x%x", (112 + lib) * 16777216 + types * 65536 + n++)
      print "    public static " $1 " " $3 " = " value ";" }
    END { if (type != "") print "  }"; print "}" }' > "$dir/R.java"
  lib=$((lib + 1))
done
