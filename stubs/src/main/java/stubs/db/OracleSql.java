// Stands in for the Oracle SQL parser: turns the Oracle-only SQL of the DAOs into SQL that H2
// (MODE=Oracle) runs: (+) outer joins become ANSI joins, blanks are collapsed in TO_DATE/TO_CHAR
// formats, a few statements H2 rejects get an equivalent form, set operators are grouped from the
// left as Oracle evaluates them, and untyped ? can be cast.
package stubs.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SQL text rewriting for the Oracle stand-in. Only blocks that need it are rebuilt; the rest of the
 * text is kept as it is. The bind markers are numbered before rewriting, so a caller can map the
 * positions it binds to the positions of the rewritten text.
 */
final class OracleSql {

    /** Finds the columns (upper case) of a FROM item, e.g. through "SELECT * FROM item WHERE 1=0". */
    interface ColumnLookup {
        Set<String> columns(String fromItem);
    }

    /** A rewritten statement. */
    static final class Translated {
        final String sql;
        /** newPosition[i] = position in sql of the i-th (1-based) ? of the original text */
        final int[] newPosition;

        Translated(String sql, int[] newPosition) {
            this.sql = sql;
            this.newPosition = newPosition;
        }
    }

    /**
     * Statements H2 cannot run as written and their equivalents: {fragment identifying the statement,
     * text to replace, replacement}.
     */
    private static final String[][] OVERRIDES = {
        // ExperimentDAO.LOAD: H2 resolves GROUP BY MES_NO to the select alias min(MES_NO) as MES_NO
        { "min(MES_NO) as MES_NO", "GROUP BY MES_NO", "GROUP BY MESURE.MES_NO" },
        // BAGReportParticipantDAO.LOAD: nested aggregate max(max(...)) over a GROUP BY
        { "max(max(rownum) ||", "(select max(max(rownum) || ", "(select max(LPR) from (select max(rownum) || " },
        { "max(max(rownum) ||", "end)) from bagreportsc, proposc, bagreport", "end) LPR from bagreportsc, proposc, bagreport" },
        { "max(max(rownum) ||", "proposc_propos_no) LAST_PROPOSAL_REC", "proposc_propos_no)) LAST_PROPOSAL_REC" },
        // SampleSheetDAO.FIND_BY_SCIENTIST_PK: Oracle's NVL keeps the type of its first (text) argument
        { "getProposalFinalRef(smps_propsbm_no, smps_propos_no), smps_propsbm_no)",
          "getProposalFinalRef(smps_propsbm_no, smps_propos_no), smps_propsbm_no)",
          "getProposalFinalRef(smps_propsbm_no, smps_propos_no), to_char(smps_propsbm_no))" },
    };

    // token types
    private static final int WS = 0, STR = 1, ID = 2, PARAM = 3, PLUS = 4, OP = 5, GROUP = 6;

    private static final class Tok {
        int type;
        String text;
        int ordinal;
        List<Tok> children;

        Tok(int type, String text) {
            this.type = type;
            this.text = text;
        }

        boolean is(String word) {
            return type == ID && text.equalsIgnoreCase(word);
        }
    }

    private OracleSql() {
    }

    /**
     * Rewrites a statement for H2. Returns null when nothing had to change.
     */
    static Translated translate(String sql, ColumnLookup lookup) {
        String text = sql;
        for (String[] o : OVERRIDES) {
            if (sql.contains(o[0])) {
                text = text.replace(o[1], o[2]);
            }
        }
        text = addCallParentheses(text);
        int[] count = new int[1];
        List<Tok> tree = parse(tokenize(text, count));
        boolean changed = !text.equals(sql);
        changed |= collapseFormats(tree);
        changed |= rewriteOuterJoins(tree, lookup);
        changed |= groupSetOperators(tree);
        if (!changed) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        List<Integer> order = new ArrayList<Integer>();
        emit(tree, out, order, false);
        int[] newPosition = new int[count[0] + 1];
        for (int i = 0; i < order.size(); i++) {
            newPosition[order.get(i)] = i + 1;
        }
        return new Translated(out.toString(), newPosition);
    }

    /**
     * Replaces the i-th ? by CAST(? AS types.get(i)) for every position that has a type.
     */
    static String castParams(String sql, Map<Integer, String> types) {
        StringBuilder out = new StringBuilder();
        for (Tok t : tokenize(sql, new int[1])) {
            String type = t.type == PARAM ? types.get(t.ordinal) : null;
            out.append(type == null ? t.text : "CAST(? AS " + type + ")");
        }
        return out.toString();
    }

    /**
     * Removes the ? at the given positions from a call's argument list:
     * {@code {call p(?,?,?)}} without position 2 gives {@code {call p(?,?)}}.
     */
    static String removeCallParams(String sql, Set<Integer> positions) {
        List<Tok> toks = tokenize(sql, new int[1]);
        StringBuilder out = new StringBuilder();
        boolean dropComma = false;
        for (int i = 0; i < toks.size(); i++) {
            Tok t = toks.get(i);
            if (t.type == PARAM && positions.contains(t.ordinal)) {
                // drop this ? and the comma before it (or after it when it is the first argument)
                int j = out.length() - 1;
                while (j >= 0 && Character.isWhitespace(out.charAt(j))) {
                    j--;
                }
                if (j >= 0 && out.charAt(j) == ',') {
                    out.setLength(j);
                } else {
                    dropComma = true;
                }
                continue;
            }
            if (dropComma && t.type == OP && t.text.equals(",")) {
                dropComma = false;
                continue;
            }
            if (t.type != WS) {
                dropComma = false;
            }
            out.append(t.text);
        }
        return out.toString();
    }

    /** "{call pkg.proc}" gives "{call pkg.proc()}": H2 reads a name without parentheses as a column. */
    private static String addCallParentheses(String sql) {
        String s = sql.trim();
        if (s.startsWith("{") && s.endsWith("}")) {
            String body = s.substring(1, s.length() - 1).trim();
            if (body.matches("(?is)(\\?\\s*=\\s*)?call\\s+[\\w.$#\"]+")) {
                return "{" + body + "()}";
            }
        }
        return sql;
    }

    // ------------------------------------------------------------------ tokens

    private static List<Tok> tokenize(String sql, int[] paramCount) {
        List<Tok> toks = new ArrayList<Tok>();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                while (i < n && Character.isWhitespace(sql.charAt(i))) {
                    i++;
                }
                toks.add(new Tok(WS, sql.substring(start, i)));
            } else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
                while (i < n && sql.charAt(i) != '\n') {
                    i++;
                }
                toks.add(new Tok(WS, sql.substring(start, i)));
            } else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
                int end = sql.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                toks.add(new Tok(WS, sql.substring(start, i)));
            } else if (c == '\'' || c == '"') {
                i++;
                while (i < n) {
                    if (sql.charAt(i) == c) {
                        if (i + 1 < n && sql.charAt(i + 1) == c) {
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    i++;
                }
                toks.add(new Tok(c == '\'' ? STR : ID, sql.substring(start, i)));
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#') {
                while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#".indexOf(sql.charAt(i)) >= 0)) {
                    i++;
                }
                toks.add(new Tok(ID, sql.substring(start, i)));
            } else if (c == '?') {
                i++;
                Tok t = new Tok(PARAM, "?");
                t.ordinal = ++paramCount[0];
                toks.add(t);
            } else if (c == '(' && plusMarkEnd(sql, i) > 0) {
                i = plusMarkEnd(sql, i);
                toks.add(new Tok(PLUS, sql.substring(start, i)));
            } else {
                i++;
                toks.add(new Tok(OP, String.valueOf(c)));
            }
        }
        return toks;
    }

    /** End of a "(+)" mark (blanks allowed inside) starting at i, or -1. */
    private static int plusMarkEnd(String sql, int i) {
        int j = i + 1;
        while (j < sql.length() && sql.charAt(j) == ' ') {
            j++;
        }
        if (j >= sql.length() || sql.charAt(j) != '+') {
            return -1;
        }
        j++;
        while (j < sql.length() && sql.charAt(j) == ' ') {
            j++;
        }
        return j < sql.length() && sql.charAt(j) == ')' ? j + 1 : -1;
    }

    /** Nests the tokens between parentheses into GROUP tokens. */
    private static List<Tok> parse(List<Tok> toks) {
        List<List<Tok>> stack = new ArrayList<List<Tok>>();
        List<Tok> current = new ArrayList<Tok>();
        for (Tok t : toks) {
            if (t.type == OP && t.text.equals("(")) {
                stack.add(current);
                current = new ArrayList<Tok>();
            } else if (t.type == OP && t.text.equals(")") && !stack.isEmpty()) {
                Tok g = new Tok(GROUP, null);
                g.children = current;
                current = stack.remove(stack.size() - 1);
                current.add(g);
            } else {
                current.add(t);
            }
        }
        while (!stack.isEmpty()) {
            // unbalanced text: keep it as it was
            Tok open = new Tok(OP, "(");
            List<Tok> parent = stack.remove(stack.size() - 1);
            parent.add(open);
            parent.addAll(current);
            current = parent;
        }
        return current;
    }

    private static void emit(List<Tok> toks, StringBuilder out, List<Integer> order, boolean paramsAsNull) {
        for (Tok t : toks) {
            if (t.type == GROUP) {
                out.append('(');
                emit(t.children, out, order, paramsAsNull);
                out.append(')');
            } else if (t.type == PARAM) {
                if (order != null) {
                    order.add(t.ordinal);
                }
                out.append(paramsAsNull ? "NULL" : "?");
            } else {
                out.append(t.text);
            }
        }
    }

    private static String text(List<Tok> toks, boolean paramsAsNull) {
        StringBuilder out = new StringBuilder();
        emit(toks, out, null, paramsAsNull);
        return out.toString().trim();
    }

    // ------------------------------------------------------------------ TO_DATE / TO_CHAR formats

    private static boolean collapseFormats(List<Tok> toks) {
        boolean changed = false;
        Tok previous = null;
        for (Tok t : toks) {
            if (t.type == GROUP) {
                if (previous != null && (previous.is("TO_DATE") || previous.is("TO_CHAR"))) {
                    for (Tok c : t.children) {
                        if (c.type == STR && c.text.contains("  ")) {
                            c.text = c.text.replaceAll(" {2,}", " ");
                            changed = true;
                        }
                    }
                }
                changed |= collapseFormats(t.children);
            }
            if (t.type != WS) {
                previous = t;
            }
        }
        return changed;
    }

    // ------------------------------------------------------------------ set operators

    /**
     * Oracle gives UNION [ALL], MINUS and INTERSECT equal precedence and applies them from left to
     * right; H2 binds INTERSECT tighter. Where one level mixes INTERSECT with the others, its
     * operands are grouped from the left, "A UNION B INTERSECT C MINUS D" giving
     * "((A UNION B) INTERSECT C) MINUS D"; a final ORDER BY stays outside.
     */
    private static boolean groupSetOperators(List<Tok> seq) {
        boolean changed = false;
        for (Tok t : seq) {
            if (t.type == GROUP) {
                changed |= groupSetOperators(t.children);
            }
        }
        List<Integer> ops = new ArrayList<Integer>();
        int start = 0, intersects = 0;
        while (start < seq.size() && seq.get(start).type == WS) {
            start++;
        }
        for (int i = start; i < seq.size() && !seq.get(i).is("ORDER"); i++) {
            if (isSetOperator(seq.get(i))) {
                ops.add(i);
                intersects += seq.get(i).is("INTERSECT") ? 1 : 0;
            } else if (ops.isEmpty() && seq.get(i).is("SELECT")) {
                start = i; // e.g. after "INSERT INTO t" or "WITH q AS (...)"
            }
        }
        if (intersects == 0 || intersects == ops.size()) {
            return changed;
        }
        for (int k = 1, removed = 0; k < ops.size(); k++) {
            int end = ops.get(k) - removed;
            while (seq.get(end - 1).type == WS) {
                end--;
            }
            Tok operand = new Tok(GROUP, null);
            operand.children = new ArrayList<Tok>(seq.subList(start, end));
            seq.subList(start, end).clear();
            seq.add(start, operand);
            removed += end - start - 1;
        }
        return true;
    }

    // ------------------------------------------------------------------ (+) outer joins

    private static final String[] BLOCK_ENDS = { "GROUP", "ORDER", "HAVING", "UNION", "INTERSECT", "MINUS", "EXCEPT", "CONNECT", "START" };

    private static boolean isBlockEnd(Tok t) {
        for (String w : BLOCK_ENDS) {
            if (t.is(w)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSetOperator(Tok t) {
        return t.is("UNION") || t.is("INTERSECT") || t.is("MINUS") || t.is("EXCEPT");
    }

    private static boolean hasPlus(List<Tok> toks) {
        for (Tok t : toks) {
            if (t.type == PLUS || (t.type == GROUP && !isSubquery(t) && hasPlus(t.children))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSubquery(Tok group) {
        for (Tok t : group.children) {
            if (t.type != WS) {
                return t.is("SELECT") || (t.type == GROUP && isSubquery(t));
            }
        }
        return false;
    }

    private static boolean rewriteOuterJoins(List<Tok> seq, ColumnLookup lookup) {
        boolean changed = false;
        for (Tok t : seq) {
            if (t.type == GROUP) {
                changed |= rewriteOuterJoins(t.children, lookup);
            }
        }
        for (int i = 0; i < seq.size(); i++) {
            if (!seq.get(i).is("SELECT")) {
                continue;
            }
            int from = -1, where = -1, end = seq.size();
            for (int j = i + 1; j < seq.size(); j++) {
                Tok t = seq.get(j);
                if (from < 0 && t.is("FROM")) {
                    from = j;
                } else if (from >= 0 && where < 0 && t.is("WHERE")) {
                    where = j;
                } else if (isSetOperator(t) || (where >= 0 && isBlockEnd(t))) {
                    end = j;
                    break;
                }
            }
            if (from < 0 || where < 0) {
                continue;
            }
            List<Tok> conditions = seq.subList(where + 1, end);
            if (hasPlus(conditions)) {
                List<Tok> rebuilt = rebuild(seq.subList(from + 1, where), conditions, lookup);
                if (rebuilt != null) {
                    seq.subList(from + 1, end).clear();
                    seq.addAll(from + 1, rebuilt);
                    end = from + 1 + rebuilt.size();
                    changed = true;
                }
            }
            i = end - 1;
        }
        return changed;
    }

    /** Splits at top-level tokens accepted by the separator test; null when a top-level OR is found. */
    private static List<List<Tok>> split(List<Tok> toks, boolean conjuncts) {
        List<List<Tok>> parts = new ArrayList<List<Tok>>();
        List<Tok> part = new ArrayList<Tok>();
        boolean inBetween = false;
        for (Tok t : toks) {
            boolean separator;
            if (conjuncts) {
                if (t.is("OR")) {
                    return null;
                }
                if (t.is("BETWEEN")) {
                    inBetween = true;
                }
                separator = t.is("AND") && !inBetween;
                if (t.is("AND") && inBetween) {
                    inBetween = false;
                }
            } else {
                separator = t.type == OP && t.text.equals(",");
            }
            if (separator) {
                parts.add(part);
                part = new ArrayList<Tok>();
            } else {
                part.add(t);
            }
        }
        parts.add(part);
        return parts;
    }

    private static List<Tok> nonBlank(List<Tok> toks) {
        List<Tok> result = new ArrayList<Tok>();
        for (Tok t : toks) {
            if (t.type != WS) {
                result.add(t);
            }
        }
        return result;
    }

    /** The names a FROM item answers to (alias, or table name with and without schema), upper case. */
    private static List<String> itemNames(List<Tok> item) {
        List<Tok> nb = nonBlank(item);
        List<String> names = new ArrayList<String>();
        if (nb.isEmpty()) {
            return names;
        }
        Tok last = nb.get(nb.size() - 1);
        if (nb.size() > 1 && last.type == ID && !".".equals(nb.get(nb.size() - 2).text)) {
            names.add(unquote(last.text));
        } else if (last.type == ID) {
            StringBuilder full = new StringBuilder();
            for (Tok t : nb) {
                full.append(t.type == ID ? unquote(t.text) : t.text);
            }
            names.add(full.toString());
            names.add(unquote(last.text));
        }
        return names;
    }

    private static String unquote(String id) {
        return id.startsWith("\"") ? id.substring(1, id.length() - 1) : id.toUpperCase();
    }

    /** Column references of a condition: {qualifier or null, column}, upper case; marked with (+) when asked. */
    private static void columnRefs(List<Tok> toks, List<String[]> refs, boolean markedOnly) {
        List<Tok> nb = nonBlank(toks);
        for (int i = 0; i < nb.size(); i++) {
            Tok t = nb.get(i);
            if (t.type == GROUP) {
                if (!isSubquery(t)) {
                    columnRefs(t.children, refs, markedOnly);
                }
                continue;
            }
            if (t.type != ID || (i > 0 && ".".equals(nb.get(i - 1).text))) {
                continue;
            }
            int j = i;
            StringBuilder qualifier = new StringBuilder();
            while (j + 2 < nb.size() && ".".equals(nb.get(j + 1).text) && nb.get(j + 2).type == ID) {
                qualifier.append(qualifier.length() > 0 ? "." : "").append(unquote(nb.get(j).text));
                j += 2;
            }
            Tok next = j + 1 < nb.size() ? nb.get(j + 1) : null;
            if (next != null && next.type == GROUP) {
                continue; // function call
            }
            boolean marked = next != null && next.type == PLUS;
            if (marked || !markedOnly) {
                refs.add(new String[] { qualifier.length() > 0 ? qualifier.toString() : null, unquote(nb.get(j).text) });
            }
            i = j;
        }
    }

    /** Index of the FROM item a column reference belongs to, -1 when unknown or ambiguous. */
    private static int owner(String[] ref, List<List<Tok>> items, List<List<String>> names, ColumnLookup lookup) {
        int found = -1;
        for (int k = 0; k < items.size(); k++) {
            boolean match;
            if (ref[0] != null) {
                match = names.get(k).contains(ref[0]);
            } else {
                match = lookup.columns(text(items.get(k), true)).contains(ref[1]);
            }
            if (match) {
                if (found >= 0) {
                    return -1;
                }
                found = k;
            }
        }
        return found;
    }

    private static void removePlus(List<Tok> toks) {
        for (Tok t : toks) {
            if (t.type == PLUS) {
                t.type = WS;
                t.text = "";
            } else if (t.type == GROUP && !isSubquery(t)) {
                removePlus(t.children);
            }
        }
    }

    /**
     * Builds "a CROSS JOIN b LEFT OUTER JOIN c ON ... WHERE ..." from the FROM items and the WHERE
     * conditions of one query block; null when the block cannot be rewritten.
     */
    private static List<Tok> rebuild(List<Tok> fromPart, List<Tok> wherePart, ColumnLookup lookup) {
        for (Tok t : fromPart) {
            if (t.is("JOIN")) {
                return null;
            }
        }
        List<List<Tok>> items = split(fromPart, false);
        List<List<Tok>> conditions = split(wherePart, true);
        if (conditions == null) {
            return null;
        }
        List<List<String>> names = new ArrayList<List<String>>();
        for (List<Tok> item : items) {
            names.add(itemNames(item));
        }
        Map<Integer, List<List<Tok>>> onConditions = new LinkedHashMap<Integer, List<List<Tok>>>();
        Map<Integer, List<Integer>> dependencies = new LinkedHashMap<Integer, List<Integer>>();
        List<List<Tok>> remaining = new ArrayList<List<Tok>>();
        List<int[]> pending = new ArrayList<int[]>();
        for (int c = 0; c < conditions.size(); c++) {
            List<Tok> condition = conditions.get(c);
            if (!hasPlus(condition)) {
                remaining.add(condition);
                continue;
            }
            List<String[]> marked = new ArrayList<String[]>();
            columnRefs(condition, marked, true);
            int outer = -1;
            for (String[] ref : marked) {
                int k = owner(ref, items, names, lookup);
                if (k < 0 || (outer >= 0 && outer != k)) {
                    return null;
                }
                outer = k;
            }
            if (outer < 0) {
                return null;
            }
            if (!onConditions.containsKey(outer)) {
                onConditions.put(outer, new ArrayList<List<Tok>>());
                dependencies.put(outer, new ArrayList<Integer>());
            }
            onConditions.get(outer).add(condition);
            pending.add(new int[] { c, outer });
        }
        // an outer item must come after the other outer items its ON conditions use
        for (int[] p : pending) {
            List<String[]> refs = new ArrayList<String[]>();
            columnRefs(conditions.get(p[0]), refs, false);
            for (String[] ref : refs) {
                int k = owner(ref, items, names, lookup);
                if (k >= 0 && k != p[1] && onConditions.containsKey(k)) {
                    dependencies.get(p[1]).add(k);
                }
            }
            removePlus(conditions.get(p[0]));
        }
        List<Integer> outerOrder = new ArrayList<Integer>();
        List<Integer> left = new ArrayList<Integer>(onConditions.keySet());
        Collections.sort(left);
        while (!left.isEmpty()) {
            boolean progress = false;
            for (int idx = 0; idx < left.size(); idx++) {
                Integer k = left.get(idx);
                if (outerOrder.containsAll(dependencies.get(k))) {
                    outerOrder.add(k);
                    left.remove(idx);
                    progress = true;
                    break;
                }
            }
            if (!progress) {
                return null;
            }
        }
        List<Tok> out = new ArrayList<Tok>();
        boolean first = true;
        for (int k = 0; k < items.size(); k++) {
            if (!onConditions.containsKey(k)) {
                out.add(new Tok(WS, first ? " " : " CROSS JOIN "));
                out.addAll(trim(items.get(k)));
                first = false;
            }
        }
        for (Integer k : outerOrder) {
            out.add(new Tok(WS, " LEFT OUTER JOIN "));
            out.addAll(trim(items.get(k)));
            out.add(new Tok(WS, " ON "));
            appendConditions(out, onConditions.get(k));
        }
        if (!remaining.isEmpty()) {
            out.add(new Tok(WS, " WHERE "));
            appendConditions(out, remaining);
        }
        out.add(new Tok(WS, " "));
        return out;
    }

    private static void appendConditions(List<Tok> out, List<List<Tok>> conditions) {
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                out.add(new Tok(WS, " AND "));
            }
            out.addAll(trim(conditions.get(i)));
        }
    }

    private static List<Tok> trim(List<Tok> toks) {
        int a = 0, b = toks.size();
        while (a < b && toks.get(a).type == WS) {
            a++;
        }
        while (b > a && toks.get(b - 1).type == WS) {
            b--;
        }
        return toks.subList(a, b);
    }
}
