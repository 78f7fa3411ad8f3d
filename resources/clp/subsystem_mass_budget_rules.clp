;; subsystem_mass_budget_rules.clp - modules EPS-DESIGN, PROPULSION-DESIGN and STRUCT-THERMAL-DESIGN.
;; ADCS-DESIGN, OBDH-DESIGN and CLEAN2 have no rules in this form.

;; Power subsystem: 0.1 kg per W of payload power
(defrule EPS-DESIGN::eps-mass
    ?s <- (MANIFEST::SATELLITE (payload-power ?p&~nil) (eps-mass nil))
    =>
    (modify ?s (eps-mass (* 0.1 ?p))))

;; Rocket equation on the dry mass (Isp 300 s, g0 9.81 m/s2); tanks and thrusters 10% of the propellant
(defrule PROPULSION-DESIGN::propulsion-mass
    ?s <- (MANIFEST::SATELLITE (satellite-dry-mass ?dry&~nil) (delta-V-budget ?dv&~nil) (propellant-mass nil))
    =>
    (bind ?fuel (* ?dry (- (exp (/ ?dv (* 9.81 300))) 1)))
    (modify ?s (propellant-mass ?fuel) (propulsion-mass (* 0.1 ?fuel))))

;; Structure and thermal: 25% of the dry mass
(defrule STRUCT-THERMAL-DESIGN::struct-mass
    ?s <- (MANIFEST::SATELLITE (satellite-dry-mass ?dry&~nil) (struct-mass nil))
    =>
    (modify ?s (struct-mass (* 0.25 ?dry))))
