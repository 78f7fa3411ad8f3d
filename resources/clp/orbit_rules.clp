;; orbit_rules.clp - orbit design: no module and no rules in this form (the ORBIT facts of element_database.xls hold the figures).
