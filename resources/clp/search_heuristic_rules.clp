;; search_heuristic_rules.clp - module(s) SEARCH-HEURISTICS (no rules in this form).
