;; RF_spectrum_rules.clp - RF spectrum allocation: no module and no rules in this form.
