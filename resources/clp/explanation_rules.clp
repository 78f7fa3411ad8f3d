;; explanation_rules.clp - explanations of the results: no module and no rules in this form.
