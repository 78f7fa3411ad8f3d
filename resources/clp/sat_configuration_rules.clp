;; sat_configuration_rules.clp - module SAT-CONFIGURATION.

;; Side of a cube of density 100 kg/m3 (m)
(defrule SAT-CONFIGURATION::satellite-size
    ?s <- (MANIFEST::SATELLITE (satellite-wet-mass ?m&~nil) (size nil))
    =>
    (modify ?s (size (** (/ ?m 100.0) (/ 1.0 3.0)))))
