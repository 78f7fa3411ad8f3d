;; down_selection_rules.clp - module(s) DOWN-SELECTION (no rules in this form).
