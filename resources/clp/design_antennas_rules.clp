;; design_antennas_rules.clp - module(s) DESIGN-ANTENNAS (no rules in this form).
