;; generic_enumerator.clp - module(s) ENUMERATION (no rules in this form).
