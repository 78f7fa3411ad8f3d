;; mass_budget_rules.clp - modules PRELIM-MASS-BUDGET, CLEAN1 and UPDATE-MASS-BUDGET.
;; Task.design_spacecraft runs PRELIM-MASS-BUDGET once, then passes of CLEAN1, the design modules
;; (subsystem_mass_budget_rules.clp, deltaV_budget_rules.clp) and UPDATE-MASS-BUDGET until the wet
;; masses settle. Each rule fires once per satellite per pass.

;; First guess of the dry mass from the payload mass
(defrule PRELIM-MASS-BUDGET::preliminary-dry-mass
    ?s <- (MANIFEST::SATELLITE (payload-mass ?pm&~nil) (satellite-dry-mass nil))
    =>
    (modify ?s (satellite-dry-mass (/ ?pm 0.3))))

;; Clears what the last pass computed (delta-V budget, subsystem masses, propellant, wet mass)
(defrule CLEAN1::clear-last-pass
    ?s <- (MANIFEST::SATELLITE (satellite-wet-mass ~nil))
    =>
    (modify ?s (delta-V-budget nil) (eps-mass nil) (propellant-mass nil) (propulsion-mass nil)
        (struct-mass nil) (satellite-wet-mass nil)))

;; New dry mass = payload + subsystems; wet mass = dry mass + propellant
(defrule UPDATE-MASS-BUDGET::update-mass-budget
    ?s <- (MANIFEST::SATELLITE (payload-mass ?pm) (eps-mass ?eps&~nil) (propulsion-mass ?prop&~nil)
        (struct-mass ?str&~nil) (propellant-mass ?fuel&~nil) (satellite-wet-mass nil))
    =>
    (bind ?dry (+ ?pm ?eps ?prop ?str))
    (modify ?s (satellite-dry-mass ?dry) (satellite-wet-mass (+ ?dry ?fuel))))
